package belriria.simulation.simulationObjects;

import java.util.ArrayList;

import belriria.simulation.SimulationController;
import belriria.simulation.SimulationState;
import belriria.utils.Vector;

/**
 * Is called, when two Panzers collide.
 * 
 * @see Collision
 */
class CollisionPanzerPanzer extends Collision {
	/**
	 * Both fields are reassigned in react() to the updated targets, and compareTo() compares them
	 * by reference, not by equals().
	 */
	MotionTargetPanzer           colliderTgt, collPartner;
	
	private MotionTargetPanzer.PanzerVertex vertex;
	private MotionTargetPanzer.PanzerSide   partnerSide;
	private double                          intrusionDistance;
	
	/**
	 * @see Comparable#compareTo(Object)
	 */
	public int compareTo(Collision o) {
		if (o instanceof CollisionPanzerPanzer) {
			// Compare the colliders and return 0 if both collisions involve the same pair of Panzers
			CollisionPanzerPanzer coll = (CollisionPanzerPanzer) o;
			// Matches the pair in either order, so the collisions A-B and B-A compare as 0 and
			// count as the same event; everything else falls through to the ordering of Collision.
			if ((colliderTgt == coll.colliderTgt && collPartner == coll.collPartner) || (colliderTgt == coll.collPartner && collPartner == coll.colliderTgt))
				return 0;
		}
		return super.compareTo(o);
	}
	
	/**
	 * Creates a Collision object and sets all fields.
	 * 
	 * @param colliderTgt
	 *            MotionTaget of the colliding Panzer
	 * @param collPartner
	 *            MotionTaget of the partner Panzer
	 * @param time
	 *            time inside the current frame
	 * @param vertex
	 *            vertex of the colliding Panzer where collision occured
	 * @param partnerSide
	 *            side of the partner Panzer where collision occured
	 * @param intrusionDistance
	 *            intrusion distance between the two Panzer objects
	 */
	public CollisionPanzerPanzer (MotionTargetPanzer colliderTgt, MotionTargetPanzer collPartner, double time,
			MotionTargetPanzer.PanzerVertex vertex, MotionTargetPanzer.PanzerSide partnerSide,
			double intrusionDistance) {
		this.colliderTgt = colliderTgt;
		this.collPartner = collPartner;
		timeInFrame = time;
		this.vertex = vertex;
		this.partnerSide = partnerSide;
		this.intrusionDistance = intrusionDistance;
	}
	
	/**
	 * Implements the real physics of a collision. Adds forces to the
	 * inceptors of the two Panzers to push them apart. Calculates the new
	 * <code>colliderTgt</code> and <code>collPartner</code> objects, and
	 * replaces the old ones with them in the list. Adds each Panzer to the
	 * list of collided Panzers of the other updated MotionTarget.
	 * 
	 * @param state
	 *            used global state objects
	 * @param panzerTargets
	 *            list of Panzers to react upon
	 */
	public void react(SimulationState state, ArrayList<MotionTargetPanzer> panzerTargets) {
		// F = m * a ; a = v/s	=>	F = m * delta_v / delta_t
		// In der Zeiteinheit, in der nicht simuliert wird, werden die Panzer voruebergehend 
		// nicht wie Panzer sondern nur als Klötze beschleunigt.
		double force = Constants.PANZER_MASS * intrusionDistance / 
			(SimulationController.simulationIntervalDuration * SimulationController.simulationIntervalDuration);
			
		// Caps the push at 3,000,000. The uncapped value grows with the intrusion and with the
		// inverse square of the interval, so a deep overlap or a short interval would otherwise
		// give an unbounded kick.
		if (force > Constants.PANZER_COLLISON_MAX_FORCE) {
			force = Constants.PANZER_COLLISON_MAX_FORCE;
		}
		
		// Each Panzer is pushed at its own collision point. The direction is the other Panzer's
		// start orientation turned by that point's offset, normalised and scaled to the same
		// force.
		colliderTgt.inceptor.exertForce(vertex,
				new Vector(collPartner.startOrientation.add(partnerSide.orientationOffset()).normalize(), force));
		collPartner.inceptor.exertForce(partnerSide, new Vector(colliderTgt.startOrientation.add(vertex.orientationOffset()).normalize(), force));
		
		// und weg damit!
		panzerTargets.remove(colliderTgt);
		// Both old targets are removed before update(), so the list never holds an old and a new
		// target for the same Panzer at once.
		panzerTargets.remove(collPartner);
		// update() returns a new target. The fields are reassigned so that the entries added below
		// and the collidedPanzers records refer to the new objects.
		colliderTgt = MotionTargetPanzer.update(colliderTgt);
		collPartner = MotionTargetPanzer.update(collPartner);
		panzerTargets.add(colliderTgt);
		panzerTargets.add(collPartner);
		// The pair is recorded on both targets, so each side keeps the other as already collided.
		colliderTgt.collidedPanzers.add(collPartner.inceptor);
		collPartner.collidedPanzers.add(colliderTgt.inceptor);
	}
	
	/**
	 * Calculates the intrusion vertex of the two Panzers and determines how
	 * much <code>collPartner</code> intrudes into <code>colliderTgt</code>.
	 * <p>
	 * For each vertex of every side of <code>collPartner</code>, a
	 * perpendicular distance is computed whether this vertex has collided
	 * inside <code>colliderTgt</code> or not. We take the greatest distance
	 * as the one representing collided side and the intrusion distance itself.
	 * <p>
	 * upper right vertex of side 1 -> lower right vertex of side 1 <br>
	 * upper right vertex of side 2 -> upper left vertex of side 2 <br>
	 * lower right vertex of side 3 -> lower left vertex of side 3 <br>
	 * lower left vertex of side 4 -> upper left vertex of side 4 <br>
	 * 
	 * @param colliderTgt
	 *            colliding MotionTarget
	 * @param collPartner
	 *            partner MotionTarget
	 * @return calculated vertex of collision
	 */
	static CollisionPanzerPanzer discoverCollision(MotionTargetPanzer colliderTgt, MotionTargetPanzer collPartner) {
		
		// No collision if it's the same object
		if (colliderTgt == collPartner)
			return null;
		
		// No collision if it's a previous known thing
		if (colliderTgt.collidedPanzers.contains(collPartner.inceptor))
			return null;
		
		// Discover intrusion for every side of target and determine the maximum distance
		MotionTargetPanzer.IntrusionDistanceSide[] intrudedSides = { 
				colliderTgt.calculateIntrusionDistance(collPartner, MotionTargetPanzer.PanzerVertex.FRONTRIGHT), 
				colliderTgt.calculateIntrusionDistance(collPartner, MotionTargetPanzer.PanzerVertex.REARRIGHT),
				colliderTgt.calculateIntrusionDistance(collPartner, MotionTargetPanzer.PanzerVertex.REARLEFT),
				colliderTgt.calculateIntrusionDistance(collPartner, MotionTargetPanzer.PanzerVertex.FRONTLEFT) 
		};
		
		// Strict greater-than keeps the earlier vertex on ties, in the order FRONTRIGHT,
		// REARRIGHT, REARLEFT, FRONTLEFT. The side must come from the same entry as the vertex.
		MotionTargetPanzer.IntrusionDistanceSide intrudedSide = intrudedSides[0];
		MotionTargetPanzer.PanzerVertex intrusionVertex = MotionTargetPanzer.PanzerVertex.FRONTRIGHT;
		if (intrudedSides[1].intrusionDistance > intrudedSide.intrusionDistance) {
			intrudedSide = intrudedSides[1];
			intrusionVertex = MotionTargetPanzer.PanzerVertex.REARRIGHT;
		}
		if (intrudedSides[2].intrusionDistance > intrudedSide.intrusionDistance) {
			intrudedSide = intrudedSides[2];
			intrusionVertex = MotionTargetPanzer.PanzerVertex.REARLEFT;
		}
		if (intrudedSides[3].intrusionDistance > intrudedSide.intrusionDistance) {
			intrudedSide = intrudedSides[3];
			intrusionVertex = MotionTargetPanzer.PanzerVertex.FRONTLEFT;
		}
		
		// return collision if one occured
		if (intrudedSide.intrusionDistance > 0) {
			// Only a positive maximum intrusion produces a collision; time 0 places it at the
			// start of the frame.
			return new CollisionPanzerPanzer(colliderTgt, collPartner, 0, intrusionVertex,
					intrudedSide.intrusionSide, intrudedSide.intrusionDistance);
		} else
			// otherwise return null
			return null;
	}
}
