/*
 * Base for anything fired into the arena. Motion is two-phase: calculateMotion proposes a
 * MotionTargetLaunchable for a time step without moving the object, and applyMotionTarget later
 * commits that target's end position, orientation, velocity and duration. Subclasses tune flight
 * through the abstract constants. They also adjust velocity or orientation before delegating to
 * the base calculateMotion, and they supply their own collision tests and drawing.
 */
package belriria.simulation.simulationObjects.launchables;

import java.io.Serializable;

import javax.media.opengl.GL;

import belriria.graphics.ArenaController;
import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.Collision;
import belriria.simulation.simulationObjects.Constants;
import belriria.simulation.simulationObjects.MotionTargetLaunchable;
import belriria.simulation.simulationObjects.MotionTargetPanzer;
import belriria.utils.Angle;
import belriria.utils.Vector;

public abstract class Launchable implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	protected final double creationTime;

	protected double age;

	protected Vector pos;

	protected Angle orientation;

	protected Vector velocity;
	
	/**
	 * Transient: holds the duration of the last applied target and is 0.0 again after
	 * deserialization.
	 */
	protected transient double timeInFrame;
	
	protected int ownerID;
	
	public Launchable(
			double creationTime, Vector pos, Angle orientation,
			Vector velocity, int ownerID) {
		this.creationTime = creationTime;
		this.pos = pos;
		this.orientation = orientation;
		this.velocity = velocity;
		timeInFrame = 0.0;
		age = 0.0;
		this.ownerID = ownerID;
	}
	
	public final double getAge() {
		return age;
	}
	
	@Override
	public abstract Launchable clone();
	
	public final int getOwnerID() {
		return ownerID;
	}
	
	public abstract double MUZZLE_VELOCITY();

	public abstract double MAX_VELOCITY();

	public abstract double LAUNCHER_REFRACTORY_PERIOD();
	
	public abstract double LIFE_TIME();

	public abstract double DAMAGE_FRONT();
	public abstract double DAMAGE_SIDE();
	public abstract double DAMAGE_REAR();
	
	public abstract double FORCE_HIT();
	
	public abstract int EXPLOSION_SIZE();
	
	public abstract Collision discoverCollision(
			MotionTargetLaunchable ownTgt, MotionTargetPanzer panzerTgt);

	public abstract void draw(GL gl, ArenaController arenaController);

	public MotionTargetLaunchable calculateMotion(
			SimulationState state, double maxTime) {

		// Steps shorter than FLOATING_POINT_PRECISION yield a zero-length move with start and end
		// equal.
		if (maxTime < Constants.FLOATING_POINT_PRECISION) {
			return new MotionTargetLaunchable(this,
					pos, pos, orientation, velocity, maxTime);
		}

		// Straight-line step with the current velocity. Example: pos (0,0), velocity (80,0) and
		// maxTime 0.25 give (20,0).
		Vector newPos =
			pos.add(this.velocity.mult(maxTime));

		return new MotionTargetLaunchable(this, pos, newPos, orientation,
				velocity, maxTime);

	}
	
	public abstract void detonate();
	
	public void applyMotionTarget(MotionTargetLaunchable target) {
		// With assertions enabled, rejects a target computed for another launchable.
		assert(target.inceptor == this);
		pos = target.endPos;
		orientation = target.orientation;
		velocity = target.velocity;
		timeInFrame = target.targetTime;
		// Age grows only here, so a target that is computed but never applied leaves the
		// launchable unaged.
		age += target.targetTime;
	}

	public final Angle getOrientation() {
		return orientation;
	}

	public final Vector getPos() {
		return pos;
	}

}
