/*
 * Homing launchable that steers toward lockOnPos, accelerates and loses speed to friction each
 * step, and explodes near its target. calculateMotion turns the orientation, updates the velocity
 * and may start a detonation that records an Explosion; the base class then proposes the move.
 * While detonating, discoverCollision hands a blast collision to every panzer within 15, and
 * LIFE_TIME() turns negative. The Directable methods let a controller move or clear the lock-on
 * point.
 */
package belriria.simulation.simulationObjects.launchables;

import javax.media.opengl.GL;

import belriria.graphics.ArenaController;
import belriria.graphics.SmokeGenerator;
import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.Collision;
import belriria.simulation.simulationObjects.CollisionPanzerExplosion;
import belriria.simulation.simulationObjects.Directable;
import belriria.simulation.simulationObjects.Explosion;
import belriria.simulation.simulationObjects.MotionTargetLaunchable;
import belriria.simulation.simulationObjects.MotionTargetPanzer;
import belriria.utils.Angle;
import belriria.utils.Vector;

public class Missile extends Launchable implements Directable {


	private static final long serialVersionUID = 6817064572275326694L;
	
	
	protected final SmokeGenerator smokeGenerator;
	
	protected boolean isDetonating = false;
	
	/**
	 * Point the missile homes on; null means it flies without steering or a proximity detonation
	 * check.
	 */
	protected Vector lockOnPos;
	
	/**
	 * Fixed turn applied once per calculateMotion call, whatever the step length.
	 */
	private static final Angle DELTA_ANGLE = new Angle(6.0, "d");
	
	public static final double DETONATION_DISTANCE = 4.0;
	
    public static final double DETONATION_OUTER_RADIUS = 15.0;

	public static final double DETONATION_INNER_RADIUS = 3.0;
    
    public static final double DETONATION_MAX_DAMAGE = .15;
    
    
    public static final double DETONATION_MAX_FORCE = 1.0E7;

    
    public static final double ACCELERATION = 32.0;

    public static final double FRICTION = 0.5;

    public static final double MUZZLE_VELOCITY = 70.0;
	@Override
	public double MUZZLE_VELOCITY() {
		return MUZZLE_VELOCITY;
	}
	@Override
	public double MAX_VELOCITY() {
		return MUZZLE_VELOCITY;
	}

    public static final double RELOADTIME = 6.0;
    @Override
	public double LAUNCHER_REFRACTORY_PERIOD() {
		return RELOADTIME;
	}

    public static final double LIFE_TIME = 13.4375;
	@Override
	public double LIFE_TIME() {
		// Once detonating, reports -1, which any non-negative age already exceeds.
		if (isDetonating) {
			return -1.0;
		}
		else {
			return LIFE_TIME;
		}
	}
	
	public static final double DAMAGE_FRONT = 0.000;
	@Override
	public double DAMAGE_FRONT() {
		return DAMAGE_FRONT;
	}
	public static final double DAMAGE_SIDE = 0.000;
	@Override
	public double DAMAGE_SIDE() {
		return DAMAGE_SIDE;
	}
	public static final double DAMAGE_REAR = 0.010;
	@Override
	public double DAMAGE_REAR() {
		return DAMAGE_REAR;
	}
	
	public static final int EXPLOSION_SIZE = 8;
	@Override
	public int EXPLOSION_SIZE() {
		return EXPLOSION_SIZE;
	}

	public static final double FORCE_HIT = 6.0E6;
	@Override
	public double FORCE_HIT() {
		return FORCE_HIT;
	}
	
	@Override
	public Missile clone() {
		// Passes the same position, orientation, velocity and lock-on point to the constructor,
		// then copies age.
		Missile clone = new Missile(
				creationTime, pos, orientation, velocity, lockOnPos, ownerID);
		clone.age = age;
		return clone;
	}

	public Missile(
			double creationTime, Vector pos, Angle orientation,
			Vector velocity,
			Vector lockOnPos, int ownerID) {

		super(creationTime, pos, orientation, velocity, ownerID);

		this.lockOnPos = lockOnPos;
		smokeGenerator = new SmokeGenerator(
				200.0, 0.0, 2.0);
	}

	@Override
	public MotionTargetLaunchable calculateMotion(SimulationState state,
			double maxTime) {
		if (lockOnPos != null) {
			Vector distance =
				lockOnPos.sub(pos);
			// detonate when close, or when nearby and the target is already behind
			if (distance.getLength() <= DETONATION_DISTANCE ||
					distance.getLength() <= 12.0 &&
					distance.projection(orientation) <= 0.0) {
	            // The Explosion is keyed by state.timestamp and sized by EXPLOSION_SIZE(). The
	            // steering below still runs in the same call.
	            isDetonating = true;
	            state.getExplosions().put(state.timestamp, 
	                    new Explosion(pos, orientation, state.timestamp, EXPLOSION_SIZE()));
			}
			Angle distAngle = distance.getAngle();
			double dir = Angle.coneAngle(distAngle, orientation);
			// The sign of Angle.coneAngle picks the side: a non-negative result subtracts
			// DELTA_ANGLE and a negative one adds it. The missile therefore always turns by 6
			// degrees, and with the target straight ahead it alternates sides.
			if (dir >= 0) {
				orientation = orientation.sub(DELTA_ANGLE);
			} else {
				orientation = orientation.add(DELTA_ANGLE);
			}
		}

		// Adds ACCELERATION·maxTime along the new orientation, then damps by (1 −
		// FRICTION)^maxTime = 0.5^maxTime. Example: speed 70 straight ahead and maxTime 0.1 give
		// (70 + 3.2)·0.933 ≈ 68.3. For small steps, speed settles near 32 / ln 2 ≈ 46, below
		// MUZZLE_VELOCITY.
		velocity = velocity.add(
				new Vector(orientation,
						ACCELERATION * maxTime)
		).mult(Math.pow(1.0 - FRICTION, maxTime));

		return super.calculateMotion(state, maxTime);
	}
	
	
	@Override
	public void applyMotionTarget(MotionTargetLaunchable target) {
    	// Smoke is emitted before the base call advances age, so the trail's window covers this
    	// segment; its vector points backward with length 10.
    	smokeGenerator.generateSmoke(
    			target.startPos,
    			target.endPos,
    			creationTime + age,
    			creationTime + age + target.targetTime,
    			new Vector(target.orientation, -10.0));
    	
    	super.applyMotionTarget(target);
    }

	@Override
	public Collision discoverCollision(MotionTargetLaunchable ownTgt, MotionTargetPanzer panzerTgt) {
		// No owner exemption: any panzer within 15, the launcher's included, takes blast damage
		// with inner radius 3, max damage 0.15 and force 1.0E7.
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
	public void draw(GL gl, ArenaController arena) {
		arena.drawMissile(gl, this);
	}

	@Override
	public void setDestination(Vector lockOnPos) {
		// Passing null stops both steering and the proximity detonation check.
		this.lockOnPos = lockOnPos;
	}
	
	@Override
	public void detonate() {
		// Sets only the flag; unlike the proximity check in calculateMotion, it records no
		// Explosion.
		isDetonating = true;
	}
	
	@Override	
	public boolean isDetonating() {
		return isDetonating;
	}

	@Override
	public Vector getPosition() {
		return pos;
	}

	@Override
	public Vector getDestination() {
		return this.lockOnPos;
	}

	@Override
	public Angle getTargetBearing() {
		return null;
	}
	@Override
	public void setTargetBearing(Angle bearing) {

	}
}
