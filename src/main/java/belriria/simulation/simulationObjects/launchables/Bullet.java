/*
 * Light launchable that flies in a straight line at a constant 80 along its orientation for 162/32
 * = 5.0625 time units, about 405 distance units. Each step, calculateMotion realigns the velocity
 * with the orientation and the base class computes the move. applyMotionTarget then lays a smoke
 * trail for that segment before committing it. Hits are resolved by CollisionPanzerLaunchable,
 * with small damage values that grow from front to rear; the bullet has no detonation of its own.
 */
package belriria.simulation.simulationObjects.launchables;

import javax.media.opengl.GL;

import belriria.graphics.ArenaController;
import belriria.graphics.SmokeGenerator;
import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.Collision;
import belriria.simulation.simulationObjects.CollisionPanzerLaunchable;
import belriria.simulation.simulationObjects.MotionTargetLaunchable;
import belriria.simulation.simulationObjects.MotionTargetPanzer;
import belriria.utils.Angle;
import belriria.utils.Vector;

public class Bullet extends Launchable {
	
	private static final long serialVersionUID = 6817064572275326694L;

    public static final double MUZZLE_VELOCITY = 80.0;
	@Override
	public double MUZZLE_VELOCITY() {
		return MUZZLE_VELOCITY;
	}
	@Override
	public double MAX_VELOCITY() {
		return MUZZLE_VELOCITY;
	}

    public static final double RELOADTIME = 0.4;
    @Override
	public double LAUNCHER_REFRACTORY_PERIOD() {
		return RELOADTIME;
	}
    
	public static final double LIFE_TIME = 162.0 / 32.0;
	@Override
	public double LIFE_TIME() {
		return LIFE_TIME;
	}
	
	public static final double DAMAGE_FRONT = 0.010;
	@Override
	public double DAMAGE_FRONT() {
		return DAMAGE_FRONT;
	}
	public static final double DAMAGE_SIDE = 0.030;
	@Override
	public double DAMAGE_SIDE() {
		return DAMAGE_SIDE;
	}
	public static final double DAMAGE_REAR = 0.080;
	@Override
	public double DAMAGE_REAR() {
		return DAMAGE_REAR;
	}
	
	public static final int EXPLOSION_SIZE = 1;
	@Override
	public int EXPLOSION_SIZE() {
		return EXPLOSION_SIZE;
	}
	
	public static final double FORCE_HIT = 1.0E6;
	@Override
	public double FORCE_HIT() {
		return FORCE_HIT;
	}

	/**
	 * Final and created per instance, so each bullet owns its trail generator and a clone builds a
	 * new one.
	 */
	protected final SmokeGenerator smokeGenerator =
		new SmokeGenerator(MUZZLE_VELOCITY, 0.001, 0.15);

    public Bullet(double creationTime, Vector pos, Angle orientation, int ownerID) {
        super(creationTime, pos, orientation, new Vector(orientation, MUZZLE_VELOCITY), ownerID);
    }
    
    @Override
	public Bullet clone() {
		// Only age is carried over; the constructor rebuilds velocity from orientation at
		// MUZZLE_VELOCITY.
		Bullet clone = new Bullet(creationTime,
	            pos, orientation, ownerID);
		clone.age = age;
		return clone;
	}
    
    @Override
    public MotionTargetLaunchable calculateMotion(SimulationState state,
            double maxTime) {
        // Keeps the current speed but points it along getOrientation(), so any change to
        // orientation takes effect on the next move.
        velocity = new Vector(velocity.getLength(), getOrientation());
        
        return super.calculateMotion(state, maxTime);
    }
    
    @Override
    public void applyMotionTarget(MotionTargetLaunchable target) {
    	// Runs before super.applyMotionTarget because the trail's time window starts at
    	// creationTime + age, and the base call advances age by targetTime.
    	smokeGenerator.generateSmoke(
    			target.startPos,
    			target.endPos,
    			creationTime + age,
    			creationTime + age + target.targetTime,
    			new Vector(target.orientation, 20.0));
    	
    	super.applyMotionTarget(target);
    }

	@Override
	public Collision discoverCollision(MotionTargetLaunchable ownTgt, MotionTargetPanzer panzerTgt) {
		// During its first 1.0 of age the bullet passes through the panzer whose ID equals
		// ownerID, so it cannot hit its own shooter at the muzzle. Other panzers are checked at
		// once.
		if (age <= 1.0 &&
				panzerTgt.getInceptor().getID() == ownerID) {
			return null;
		}
		return CollisionPanzerLaunchable.discoverCollision(panzerTgt, ownTgt);
	}
	
	@Override
	public void draw(GL gl, ArenaController arena)
	{
		arena.drawBullet(gl, this);
	}

	/**
	 * Empty: a bullet keeps no detonation state to set.
	 */
	@Override
	public void detonate() {
	}
}
