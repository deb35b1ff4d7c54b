package belriria.simulation.simulationObjects;

import java.util.HashSet;

import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * One planned panzer move from startPos/startOrientation at startTime to endPos/endOrientation at
 * targetTime, used to test collisions with projectiles and other panzers.
 */
public class MotionTargetPanzer {
	Panzer inceptor;
	Vector startPos;
	Angle startOrientation;
	Vector endPos;
	Angle endOrientation;
	Vector velocity;
	Angle omega;
	double startTime;
	double targetTime;
	/**
	 * Marked transient, so it is not serialized. update() passes this same set to the recalculated
	 * target, so collisions already recorded are kept.
	 */
	transient HashSet<Panzer> collidedPanzers;
	
	MotionTargetPanzer(Panzer inc, Vector pf, Angle of, Vector pt, Angle ot, Vector v, Angle omg, double tf, double tt) {
		inceptor = inc;
		startPos = pf;
		startOrientation = of;
		endPos = pt;
		endOrientation = ot;
		velocity = v;
		omega = omg;
		startTime = tf;
		targetTime = tt;
		collidedPanzers = new HashSet<Panzer>();
	}
	
	static MotionTargetPanzer update(MotionTargetPanzer tgt) {
		// Recomputes the motion over the same duration, targetTime minus startTime, from the
		// panzer's current state.
		MotionTargetPanzer newTgt = tgt.inceptor.calculateMotion(tgt.targetTime - tgt.startTime);
		newTgt.collidedPanzers = tgt.collidedPanzers;
		return newTgt;
	}
	
	public void commitToPanzer() {
		inceptor.applyMotionTarget(this);
	}
	
	/**
	 * Returns the fraction of the projectile's step, within 0..1 with a tolerance of
	 * FLOATING_POINT_PRECISION, at which it crosses this side. The side is tested at both the start
	 * and the end pose. Returns Double.MAX_VALUE when there is no hit.
	 */
	double calculateCollisionTime(MotionTargetLaunchable projTgt, PanzerSide side) {
		double collTimeAtFrom;
		double collTimeAtTo;
		collTimeAtFrom = calculateCollisionTime(projTgt, side, true);
		collTimeAtTo = calculateCollisionTime(projTgt, side, false);
		// If either pose gives a time before the step, the later value is taken. If either gives a
		// time after it, the earlier is taken. For example, -0.2 and 0.5 give 0.5, and 1.3 and 0.4
		// give 0.4.
		if (collTimeAtFrom <= -Constants.FLOATING_POINT_PRECISION || collTimeAtTo <= -Constants.FLOATING_POINT_PRECISION) {
			collTimeAtFrom = Math.max(collTimeAtFrom, collTimeAtTo);
		}
		else if (collTimeAtFrom >= 1 + Constants.FLOATING_POINT_PRECISION || collTimeAtTo >= 1 + Constants.FLOATING_POINT_PRECISION) {
			collTimeAtFrom = Math.min(collTimeAtFrom, collTimeAtTo);
		}
		if (collTimeAtFrom <= -Constants.FLOATING_POINT_PRECISION || collTimeAtFrom >= 1 + Constants.FLOATING_POINT_PRECISION) collTimeAtFrom = Double.MAX_VALUE;
		return collTimeAtFrom;
	}
	
	private double calculateCollisionTime(MotionTargetLaunchable projTgt, PanzerSide side, boolean atFrom) {
		double newDist;
		double startDist;
		switch (side) {
		case FRONT:
			startDist = calculateFrontDistance(projTgt.startPos, atFrom);
			newDist = calculateFrontDistance(projTgt.endPos, atFrom) - startDist;
			break;
		case RIGHT:
			startDist = calculateRightDistance(projTgt.startPos, atFrom);
			newDist = calculateRightDistance(projTgt.endPos, atFrom) - startDist; 
			break;
		case REAR:
			startDist = calculateRearDistance(projTgt.startPos, atFrom);
			newDist = calculateRearDistance(projTgt.endPos, atFrom) - startDist;
			break;
		case LEFT:
		default:
			startDist = calculateLeftDistance(projTgt.startPos, atFrom);
			newDist = calculateLeftDistance(projTgt.endPos, atFrom) - startDist;
			break;
		}
		// A zero change is included here, so the division below never divides by zero.
		if (newDist >= 0.0) return Double.MAX_VALUE; 	// The projectile does not advance towards the panzer side
		
		// Both distances are signed and negative inside the side's plane. For example, startDist 2
		// and a change of -4 give a hit halfway through the step, at 0.5.
		double timeToHit = -startDist / newDist; // Calculation assumes linear trajectory (un-accelerated)
	
		switch (side) {
		case FRONT:
		case REAR:
			// The hit point must lie within the 6-unit width, from the left side (0) to -6.
			// Otherwise the line crosses the plane of the side outside the hull.
			double xToPanzerCenter = calculateLeftDistance(projTgt.startPos.add(projTgt.endPos.sub(projTgt.startPos).mult(timeToHit)), atFrom);
			if (xToPanzerCenter > Constants.FLOATING_POINT_PRECISION || xToPanzerCenter < -Constants.PANZER_BREADTH - Constants.FLOATING_POINT_PRECISION) timeToHit = Double.MAX_VALUE;
			break;
		case LEFT:
		case RIGHT:
		default:
			// The hit point must lie within the 8-unit length, from the front plane (0) to -8.
			double yToPanzerCenter = calculateFrontDistance(projTgt.startPos.add(projTgt.endPos.sub(projTgt.startPos).mult(timeToHit)), atFrom);
			if (yToPanzerCenter > Constants.FLOATING_POINT_PRECISION || yToPanzerCenter < -Constants.PANZER_LENGTH - Constants.FLOATING_POINT_PRECISION) timeToHit = Double.MAX_VALUE;
			break;
		}
		
		return timeToHit;
	}
	
	/**
	 * Calculates how far the given vertex of this panzer (taken at the end position and heading) has intruded into the bounding box
	 * of collPartner (taken at its start position).
	 * If the vertex is outside of the bounding box, an intrusion distance of -Double.MAX_VALUE and the side INVALID are returned.
	 * Otherwise the intrusion distance is the distance to the nearest side of the bounding box, returned together with that side.
	 * 
	 * @param collPartner
	 * @param vertex
	 * @return intrusion distance and the side of collPartner's bounding box it refers to
	 */
	public IntrusionDistanceSide calculateIntrusionDistance(MotionTargetPanzer collPartner, PanzerVertex vertex) {
		Vector vertexPos;
		switch (vertex) {
		case FRONTRIGHT:
			// The vertex is placed from endPos with endOrientation, the hull corner at the end of the step.
			vertexPos = endPos.add(new Vector(endOrientation.add(new Angle(Math.PI/4.0, "r")), Constants.PANZER_DIAGONAL/2));
			break;
		case REARRIGHT:
			vertexPos = endPos.add(new Vector(endOrientation.getNextQuadrant().add(new Angle(Math.PI/4.0, "r")), Constants.PANZER_DIAGONAL/2));
			break;
		case REARLEFT:
			vertexPos = endPos.add(new Vector(endOrientation.getOpposite().add(new Angle(Math.PI/4.0, "r")), Constants.PANZER_DIAGONAL/2));
			break;
		case FRONTLEFT:
		default:
			vertexPos = endPos.add(new Vector(endOrientation.getPreviousQuadrant().add(new Angle(Math.PI/4.0, "r")), Constants.PANZER_DIAGONAL/2));
			break;
		}
		final double[] sideDistances = {
				collPartner.calculateFrontDistance(vertexPos, true),
				collPartner.calculateRightDistance(vertexPos, true),
				collPartner.calculateRearDistance(vertexPos, true),
				collPartner.calculateLeftDistance(vertexPos, true)
		};
		
		for (int i = 0; i < sideDistances.length; i++) {
			// The vertex is outside the partner's box if it lies beyond any side by more than
			// FLOATING_POINT_PRECISION.
			if (sideDistances[i] > Constants.FLOATING_POINT_PRECISION) return new IntrusionDistanceSide(-Double.MAX_VALUE, PanzerSide.INVALID);
		}
		
		// The least negative distance marks the side nearest to the vertex. When distances are
		// equal, the earlier side in FRONT, RIGHT, REAR, LEFT order wins.
		PanzerSide intrusionSide = PanzerSide.FRONT;
		double maxSideDist = sideDistances[PanzerSide.FRONT.ordinal()];
		if (sideDistances[PanzerSide.RIGHT.ordinal()] > maxSideDist) { intrusionSide = PanzerSide.RIGHT; maxSideDist = sideDistances[PanzerSide.RIGHT.ordinal()]; }
		if (sideDistances[PanzerSide.REAR.ordinal()] > maxSideDist) { intrusionSide = PanzerSide.REAR; maxSideDist = sideDistances[PanzerSide.REAR.ordinal()]; }
		if (sideDistances[PanzerSide.LEFT.ordinal()] > maxSideDist) { intrusionSide = PanzerSide.LEFT; maxSideDist = sideDistances[PanzerSide.LEFT.ordinal()]; }
		return new IntrusionDistanceSide(-maxSideDist, intrusionSide);
	}
	
	/**
	 * Signed distance of p beyond the front plane, half the length ahead of the centre, with
	 * positive values outside. The same pattern is used for the rear (half the length) and the
	 * left and right (half the breadth), which gives a length by breadth box.
	 */
	double calculateFrontDistance(Vector p, boolean atFrom) {
		if (atFrom) return p.sub(startPos.add(new Vector(startOrientation, Constants.PANZER_LENGTH/2))).projection(startOrientation);
		else return p.sub(endPos.add(new Vector(endOrientation, Constants.PANZER_LENGTH/2))).projection(endOrientation);
	}
	
	double calculateRearDistance(Vector p, boolean atFrom) {
		if (atFrom) return p.sub(startPos.add(new Vector(startOrientation.getOpposite(), Constants.PANZER_LENGTH/2))).projection(startOrientation.getOpposite());
		else return p.sub(endPos.add(new Vector(endOrientation.getOpposite(), Constants.PANZER_LENGTH/2))).projection(endOrientation.getOpposite());
	}
	
	double calculateLeftDistance(Vector p, boolean atFrom) {
		if (atFrom) return p.sub(startPos.add(new Vector(startOrientation.getPreviousQuadrant(), Constants.PANZER_BREADTH/2))).projection(startOrientation.getPreviousQuadrant());
		else return p.sub(endPos.add(new Vector(endOrientation.getPreviousQuadrant(), Constants.PANZER_BREADTH/2))).projection(endOrientation.getPreviousQuadrant());
	}
	
	double calculateRightDistance(Vector p, boolean atFrom) {
		if (atFrom) return p.sub(startPos.add(new Vector(startOrientation.getNextQuadrant(), Constants.PANZER_BREADTH/2))).projection(startOrientation.getNextQuadrant());
		else return p.sub(endPos.add(new Vector(endOrientation.getNextQuadrant(), Constants.PANZER_BREADTH/2))).projection(endOrientation.getNextQuadrant());
	}
	
	public Panzer getInceptor() {
		return inceptor;
	}

	public Vector getEndPos() {
		return endPos;
	}

	public double calculateCenterDistance(Vector point) {
		return point.sub(this.startPos).getLength();
	}
	
	/**
	 * FRONT through LEFT are used as array indices by their ordinal, so their order must match
	 * sideDistances.
	 */
	enum PanzerSide {
		FRONT,
		RIGHT,
		REAR,
		LEFT, 
		INVALID;
	
		Angle orientationOffset() {
			switch(this) {
				case FRONT:		return new Angle();
				case RIGHT:		return new Angle().getNextQuadrant();
				case REAR:		return new Angle().getOpposite();
				case LEFT:		return new Angle().getPreviousQuadrant();
				default:		return new Angle();
			}
		}
	}
	
	class IntrusionDistanceSide {
		final double intrusionDistance;
		final PanzerSide intrusionSide;
		
		public IntrusionDistanceSide(double intrusionDistance, PanzerSide intrusionSide) {
			this.intrusionDistance = intrusionDistance; this.intrusionSide = intrusionSide;
		}
	}
	
	/**
	 * Corners lie at 45 degrees plus a quarter turn per step, matching the angles used in
	 * calculateIntrusionDistance.
	 */
	enum PanzerVertex {
		FRONTRIGHT,
		REARRIGHT,
		REARLEFT,
		FRONTLEFT;
	
		Angle orientationOffset() {
			switch(this) {
				case FRONTRIGHT:	return new Angle(1*Math.PI/4.0, "r");
				case REARRIGHT:		return new Angle(1*Math.PI/4.0, "r").getNextQuadrant();
				case FRONTLEFT:		return new Angle(1*Math.PI/4.0, "r").getPreviousQuadrant();
				case REARLEFT:		return new Angle(1*Math.PI/4.0, "r").getOpposite();
				default:			return new Angle();
			}
		}
	}
}
