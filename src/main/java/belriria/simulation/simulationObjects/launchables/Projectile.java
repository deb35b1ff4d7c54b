/*
 * Heavy shell that flies straight at a fixed speed given by its launcher, realigned with its
 * orientation each step, for 27/5 = 5.4 time units. applyMotionTarget lays a smoke trail for each
 * segment before committing it. Hits are resolved by CollisionPanzerLaunchable, with damage values
 * growing from 0.13 at the front to 0.32 at the rear, the highest among the launchables shown.
 * Like Bullet, it exempts its own shooter briefly and has no detonation.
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

public class Projectile extends Launchable {
	
	private static final long serialVersionUID = 6817064572275326694L;

    public static final double MUZZLE_VELOCITY = 50.0;
    @Override
    public double MUZZLE_VELOCITY() {
    	return MUZZLE_VELOCITY;
    }
	@Override
	public double MAX_VELOCITY() {
		return MUZZLE_VELOCITY;
	}
    
    public static final double RELOADTIME = 1.8;
	@Override
	public double LAUNCHER_REFRACTORY_PERIOD() {
		return RELOADTIME;
	}
    
    public static final double LIFE_TIME = 27.0 / 5.0;
	@Override
	public double LIFE_TIME() {
		return LIFE_TIME;
	}
    
	public static final double DAMAGE_FRONT = 0.130;
	@Override
	public double DAMAGE_FRONT() {
		return DAMAGE_FRONT;
	}
	public static final double DAMAGE_SIDE = 0.190;
	@Override
	public double DAMAGE_SIDE() {
		return DAMAGE_SIDE;
	}
	public static final double DAMAGE_REAR = 0.320;
	@Override
	public double DAMAGE_REAR() {
		return DAMAGE_REAR;
	}
	
	public static final int EXPLOSION_SIZE = 5;
	@Override
	public int EXPLOSION_SIZE() {
		return EXPLOSION_SIZE;
	}
	
	public static final double FORCE_HIT = 6.0E6;
	@Override
	public double FORCE_HIT() {
		return FORCE_HIT;
	}
	
	/**
	 * Per-instance trail generator; each clone builds its own.
	 */
	protected final SmokeGenerator smokeGenerator =
		new SmokeGenerator(200.0, 0.0, 3.0);

    /**
     * Unlike Bullet, takes the initial velocity from the caller, so its speed need not equal
     * MUZZLE_VELOCITY.
     */
    public Projectile(double creationTime, Vector pos, Angle orientation, Vector velocity, int ownerID) {
        super(creationTime, pos, orientation, velocity, ownerID);
    }

	@Override
	public Projectile clone() {
		// Passes velocity through, so the clone keeps the current speed and direction; only age
		// needs copying afterwards.
		Projectile clone = new Projectile(creationTime,
	            pos, orientation, velocity, ownerID);
		clone.age = age;
		return clone;
	}

    @Override
    public MotionTargetLaunchable calculateMotion(SimulationState state,
            double maxTime) {
        // Keeps the speed but snaps the direction to the orientation. Example: velocity (30,40)
        // with an orientation along the x axis becomes (50,0).
        velocity = new Vector(velocity.getLength(), getOrientation());
        
        return super.calculateMotion(state, maxTime);
    }
    
    @Override
    public void applyMotionTarget(MotionTargetLaunchable target) {
    	// Must run before the base call, which advances age. The smoke vector here has length
    	// zero, unlike Bullet's 20 and Missile's -10.
    	smokeGenerator.generateSmoke(
    			target.startPos,
    			target.endPos,
    			creationTime + age,
    			creationTime + age + target.targetTime,
    			new Vector(target.orientation, 0.0));
    	
    	super.applyMotionTarget(target);
    }

	@Override
	public Collision discoverCollision(MotionTargetLaunchable ownTgt, MotionTargetPanzer panzerTgt) {
		// The launcher's own panzer is ignored while age is at most 1.0, so a shell leaving the
		// barrel does not hit its shooter.
		if (age <= 1.0 &&
				panzerTgt.getInceptor().getID() == ownerID) {
			return null;
		}
		return CollisionPanzerLaunchable.discoverCollision(panzerTgt, ownTgt);
	}
	
	@Override
	public void draw(GL gl, ArenaController arena)
	{
		arena.drawProjectile(gl, this);
	}

	/**
	 * Empty: the projectile keeps no detonation flag.
	 */
	@Override
	public void detonate() {
	}
}
