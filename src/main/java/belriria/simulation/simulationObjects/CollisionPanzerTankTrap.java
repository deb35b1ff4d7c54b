package belriria.simulation.simulationObjects;

import java.util.ArrayList;

import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.droppables.TankTrap;
import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * Is called, when a Panzer collides with a TankTrap.
 * 
 * @see Collision
 */
public class CollisionPanzerTankTrap extends Collision {
	private MotionTargetPanzer panzerTgt;
	private TankTrap           trap;
	private double             distance;
	
	/**
	 * Creates a Collision object and sets all fields.
	 * 
	 * @param tgt
	 *            MotionTaget of the colliding Panzer
	 * @param tankTrap
	 *            TankTrap that the Panzer collided with
	 * @param distance
	 *            intrusion distance between the two objects
	 */
	public CollisionPanzerTankTrap (MotionTargetPanzer tgt, TankTrap tankTrap, double distance) {
		// Placed at the start of the frame, as for Panzer-Panzer collisions.
		this.timeInFrame = 0;
		panzerTgt = tgt;
		trap = tankTrap;
		this.distance = distance;
	}
	
	/**
	 * Implements the reaction on a collision. Stops the Panzer on top of the
	 * trap by resetting its end position and orientation to the start values
	 * and clearing its velocity and angular velocity.
	 * 
	 * @param state
	 *            used global state objects
	 * @param panzerTargets
	 *            list of Panzers to react upon
	 */
	public void react(SimulationState state, ArrayList<MotionTargetPanzer> panzerTargets) {
		// stop panzer on top of trap
		panzerTgt.endPos = panzerTgt.startPos;
		// With the end position reset above, the end pose equals the start pose, so the Panzer
		// neither moves nor turns in this frame.
		panzerTgt.endOrientation = panzerTgt.startOrientation;
		
		// Fresh zero vectors clear both linear and angular motion, so nothing carries over into
		// the next frame.
		panzerTgt.velocity = new Vector();
		panzerTgt.omega = new Angle();
		
	}
}
