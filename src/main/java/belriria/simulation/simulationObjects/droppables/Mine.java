/*
 * Mine that, once armed, goes off when a panzer comes within 5 of it. checkTrigger sets the
 * detonating flag and records an Explosion in the simulation state. From then on,
 * discoverCollision yields a blast collision for every panzer within DETONATION_OUTER_RADIUS,
 * while launchables pass through untouched. Its lifetime averages 25 and its drop cooldown is 5.
 */
package belriria.simulation.simulationObjects.droppables;

import java.awt.Color;

import javax.media.opengl.GL;

import belriria.graphics.ArenaController;
import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.Collision;
import belriria.simulation.simulationObjects.CollisionPanzerExplosion;
import belriria.simulation.simulationObjects.Explosion;
import belriria.simulation.simulationObjects.MotionTargetLaunchable;
import belriria.simulation.simulationObjects.MotionTargetPanzer;
import belriria.utils.Vector;

public class Mine extends Droppable {
	
	private static final long serialVersionUID = 1L;

	public static final int EXPLOSION_SIZE = 20;
	
	
	public static final double TRIGGER_RADIUS = 5.0;
    
    
    public static final double DETONATION_INNER_RADIUS = 5.0;
	
	public static final double DETONATION_OUTER_RADIUS = 20.0;
	
	
	public static final double DETONATION_MAX_DAMAGE = .25;
	
	
	public static final double DETONATION_MAX_FORCE = 2.5E7;
	
	
	public Mine(Vector pos, int ownerID, Color color) {
		super(pos, ownerID, color);
	}
	

	@Override
    public void checkTrigger(SimulationState state, MotionTargetPanzer panzerTgt) {
        // Requires arming first, so the owner cannot set it off while still within
        // TRIGGER_RADIUS() + 4 of it. The explosion is keyed by the current state timestamp and
        // oriented like the triggering panzer.
        if (isArmed && panzerTgt.calculateCenterDistance(pos) <= TRIGGER_RADIUS()) {
            isDetonating = true;
            state.getExplosions().put(state.timestamp, 
                    new Explosion(pos, panzerTgt.getInceptor().getOrientation(),
                    		state.timestamp, EXPLOSION_SIZE));
        }
    }
	
	@Override
	public Mine clone() {
		// The constructor would draw a fresh random lifetime, so age, maxAge and both flags are
		// copied over afterwards.
		Mine clone = new Mine(pos, ownerID, bodyColor);
		clone.age = age;
		clone.maxAge = maxAge;
		clone.isDetonating = isDetonating;
		clone.isArmed = isArmed;
		return clone;
	}

	@Override
	public double TRIGGER_RADIUS() {
		return TRIGGER_RADIUS;
	}

	@Override
	public double LAUNCHABLE_TRIGGER_RADIUS() {
		// Negative radius: no non-negative distance can fall within it, and discoverCollision for
		// launchables returns null in any case.
		return -1.0;
	}
	
	public double LIFETIME_AVG() {
		return 25.0;
	}

	@Override
	public double DROPPER_REFRACTORY_PERIOD() {
		return 5.0;
	}


	@Override
	public double LIFE_TIME_AVG() {
		return 25.0;
	}


	@Override
	public Collision discoverCollision(MotionTargetPanzer panzerTgt) {
		// There is no owner check, so blast damage reaches every panzer whose center distance is
		// at most 20, the owner's included. The inner radius 5, max damage 0.25 and force 2.5E7
		// are passed to CollisionPanzerExplosion.
		if (isDetonating) {
			double distance = panzerTgt.calculateCenterDistance(
					getPos());
			if (distance <= DETONATION_OUTER_RADIUS) {
				return new CollisionPanzerExplosion(
						panzerTgt,
						pos,
						DETONATION_OUTER_RADIUS,
						DETONATION_INNER_RADIUS,
						DETONATION_MAX_DAMAGE,
						DETONATION_MAX_FORCE);
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}

	@Override
	public Collision discoverCollision(MotionTargetLaunchable projTgt) {
		return null;
	}
	
	@Override
	public void draw(GL gl, ArenaController arenaController, double timestamp)
	{
		arenaController.drawMine(gl, this, timestamp, isArmed);
	}

}
