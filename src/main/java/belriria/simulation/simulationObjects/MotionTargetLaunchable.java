package belriria.simulation.simulationObjects;

import belriria.simulation.simulationObjects.launchables.Launchable;
import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * Holds one launchable's planned motion from startPos to endPos, reached at targetTime. All fields
 * are public and can be changed after construction.
 */
public class MotionTargetLaunchable {
	//motion target that gets applied to a launchable
	public Launchable inceptor;
	//start position
	public Vector startPos; 
	//end position
	public Vector endPos;
	//orientation
	public Angle orientation;
	//velocity
	public Vector velocity;
	//time when the target is reached
	public double targetTime;
	
	public MotionTargetLaunchable(Launchable inceptor, Vector startPos, Vector endPos, Angle orientation, Vector velocity, double targetTime) {
		this.inceptor = inceptor;
		
		this.startPos = startPos;
		this.endPos = endPos;
		
		this.orientation = orientation;
		this.velocity = velocity;
		
		this.targetTime = targetTime;
	}
	
	public void commitToProjectile() {
		//the launchable applies this motion target itself
		inceptor.applyMotionTarget(this);
	}

	public double calculateCenterDistance(Vector point) {
		
		// Measures from startPos, not endPos. A point 3 right and 4 above startPos gives 5.
		return point.sub(startPos).getLength();

	}

	public Vector getEndPos() {
		return endPos;
	}
}
