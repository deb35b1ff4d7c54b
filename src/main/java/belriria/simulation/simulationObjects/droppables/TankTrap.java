/*
 * Armed obstacle that hinders what moves into it. A panzer heading toward it within 7, or a
 * launchable within 4, produces a collision object and shortens the trap's own remaining life. It
 * never acts through checkTrigger; all its effect comes from the two discoverCollision overloads,
 * which also change maxAge.
 */
package belriria.simulation.simulationObjects.droppables;

import java.awt.Color;

import javax.media.opengl.GL;

import belriria.graphics.ArenaController;
import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.Collision;
import belriria.simulation.simulationObjects.CollisionDroppableLaunchable;
import belriria.simulation.simulationObjects.CollisionPanzerTankTrap;
import belriria.simulation.simulationObjects.MotionTargetLaunchable;
import belriria.simulation.simulationObjects.MotionTargetPanzer;
import belriria.utils.Vector;

public class TankTrap extends Droppable {
	
	private static final long serialVersionUID = 1L;


	public static final double MAX_HINDRANCE_TIME = 5.0;


	public TankTrap(Vector pos, int ownerID, Color color) {
		super(pos, ownerID, color);
	}

	@Override
	public void checkTrigger(SimulationState state, MotionTargetPanzer panzerTgt) {
		// Does nothing; a trap acts only when discoverCollision finds a contact.
		return;
	}
	
	@Override	
	public Droppable clone() {
		// Age, maxAge and the flags are copied after construction so the clone keeps the same
		// lifetime instead of a new random draw.
		TankTrap clone = new TankTrap(pos, ownerID, bodyColor);
		clone.age = age;
		clone.maxAge = maxAge;
		clone.isDetonating = isDetonating;
		clone.isArmed = isArmed;
		return clone;
	}
	

	@Override
	public double TRIGGER_RADIUS() {
		return 7.0;
	}
	
	@Override
	public double LAUNCHABLE_TRIGGER_RADIUS() {
		return 4.0;
	}

	@Override
	public double LIFE_TIME_AVG() {
		return 30.0;
	}

	@Override
	public double DROPPER_REFRACTORY_PERIOD() {
		return 5.0;
	}	
	
	@Override
	public Collision discoverCollision(MotionTargetPanzer panzerTgt) {
		if (!isArmed) {
			return null;
		}
		
		double distance = panzerTgt.calculateCenterDistance(pos);
		if (distance > TRIGGER_RADIUS()) {
			return null;
		}
		
		// Only an approaching mover counts: its end position must be closer to the trap than its
		// current center distance. The remaining life is then capped at a random share of
		// MAX_HINDRANCE_TIME. Example: age 10, maxAge 40 and random 0.4 give maxAge 12. A trap
		// with 5 or less left keeps its maxAge.
		if (panzerTgt.getEndPos().distanceTo(pos) < distance) {
			
			if (maxAge-getAge() > MAX_HINDRANCE_TIME) {
				maxAge = getAge() + MAX_HINDRANCE_TIME*Math.random();
			}
		} else {
			return null;
		}
		
		return new CollisionPanzerTankTrap(panzerTgt, this,
				panzerTgt.calculateCenterDistance(pos));
	}

	@Override
	public Collision discoverCollision(MotionTargetLaunchable projTgt) {
		if (!isArmed) {
			return null;
		}
		
		double distance = projTgt.calculateCenterDistance(pos);
		if (distance > LAUNCHABLE_TRIGGER_RADIUS()) {
			return null;
		}
		
		// Same approach rule as for panzers, but the remaining life is cut to under 1.5 instead of
		// MAX_HINDRANCE_TIME, and the collision carries 0.0.
		if (projTgt.getEndPos().distanceTo(pos) < distance) {
			
			if (maxAge-getAge() > MAX_HINDRANCE_TIME) {
				maxAge = getAge() + 1.5*Math.random();
			}
		} else {
			return null;
		}
		
		return new CollisionDroppableLaunchable(0.0, projTgt, this);
	}

	@Override
	public void draw(GL gl, ArenaController arenaController, double timestamp)
	{
		arenaController.drawTankTrap(gl, this, timestamp, isArmed);
	}

}
