package belriria.simulation.simulationObjects.launchables;

import javax.media.opengl.GL;

import belriria.graphics.ArenaController;
import belriria.graphics.SmokeGenerator;
import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.Collision;
import belriria.simulation.simulationObjects.CollisionPanzerExplosion;
import belriria.simulation.simulationObjects.CollisionPanzerLaunchable;
import belriria.simulation.simulationObjects.Directable;
import belriria.simulation.simulationObjects.MotionTargetLaunchable;
import belriria.simulation.simulationObjects.MotionTargetPanzer;
import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * A destination is and target bearing are mutual exclusive properties
 */
public class Rocket extends Launchable implements Directable {
	private static final long serialVersionUID = 6817064572275326694L;
	/** SmokeGenerator to visualize flying Rockets */
	protected final SmokeGenerator smokeGenerator;
	
	/** Relevant for flying Rockets to know if they have to explode at their current position */ 
	protected boolean isDetonating = false;
	/** Rockets may have a target bearing towards them they are pointing */
	protected Angle targetBearing;

	private static final Angle DELTA_ANGLE = new Angle(4, "d"); // twiddleability 

	// Rocket constants
	/**
	 * In order to avoid ineffective collision detection between panzers and rockets a rocket
	 * detonates as soon as it is closer than DETONATION_DISTANCE from an opposite panzer's
	 * center
	 */
	public static final double DETONATION_DISTANCE = 4;
	
	/** An explosion creates a ExplosionArea and so defines a radius which is damaging panzers. Outside this
	 * radius no panzeris damaged */
	public static final double DETONATION_OUTER_RADIUS = 10;
	/**
	 * Radius in which damage in the explosion center is done. Between this inner radius and the outer radius
	 * the damage falls off linearily to 0 for panzers which are at the outer radius.
	 */
	public static final double DETONATION_INNER_RADIUS = 2;
	/**
	 * The panzer in the exposion center gets at maximum this amount of damage. Panzers which stand far
	 * from the explosion center do not get the full damage
	 */
	public static final double DETONATION_MAX_DAMAGE = 0.1;
	/**
	 * The maximum force (v * kg / s) which a Rocket explosion may accelerate a panzer
	 */
	public static final double DETONATION_MAX_FORCE = 5000000;
	
	public static final double ACCELERATION = 26;
	public static final double FRICTION = 0.5; // (half velocity within on second)

	public static final double MUZZLE_VELOCITY = 70;
	public static final double RELOADTIME = 6;
	// rockets live quite long, only if they are detonating they stop to live
    public static final double LIFE_TIME = Double.MAX_VALUE;
    public static final double DAMAGE_FRONT = 0.14;
    public static final double DAMAGE_SIDE = 0.19;
    public static final double DAMAGE_REAR = 0.31;
    // Explosion size in logaritmic values for graphical effect
    public static final int EXPLOSION_SIZE = 5;
    // force which is mediated to a panzer in a direct hit
	public static final double FORCE_HIT = 6000000;
    
    @Override
    public double MUZZLE_VELOCITY() {
    	return MUZZLE_VELOCITY;
    }

    
	@Override
	public double MAX_VELOCITY() {
		// The maximum velocity equals the muzzle velocity, so the rocket cannot be pushed above
		// its launch speed by the limit the superclass applies.
		return MUZZLE_VELOCITY;
	}
    
    
    @Override
    public double LAUNCHER_REFRACTORY_PERIOD() {
        return RELOADTIME;
    }
    
    @Override
    public double DAMAGE_FRONT() {
    	return DAMAGE_FRONT;
    }
    
    @Override
    public double DAMAGE_SIDE() {
    	return DAMAGE_SIDE;
    }
    
    @Override
    public double DAMAGE_REAR() {
    	return DAMAGE_REAR;
    }
    
    @Override
    public double LIFE_TIME() {
    	// Once armed, a negative life time ends the rocket in the next step, even though LIFE_TIME
    	// itself is unbounded.
    	if (isDetonating)
    		// set Rockets to DEAD, so they are removed from simulation in next step
    		return -1;
    	return LIFE_TIME;
    }
    
    @Override
    public int EXPLOSION_SIZE() {
    	return EXPLOSION_SIZE;
    }
    
    @Override
    public double FORCE_HIT() {
    	return FORCE_HIT;
    }
    
    /**
     * 
     * @param creationTime
     * @param pos
     * @param orientation
     * @param velocity
     * @param targetBearing. This is the target bearing this Rokctes is pointing to
     * @param ownerID is the ID of the owning object, (mostly a Panzer)
     */
    public Rocket(double creationTime, Vector pos, Angle orientation, Vector velocity, Angle targetBearing, int ownerID) {
		super(creationTime, pos, orientation, velocity, ownerID);
		this.targetBearing = targetBearing;
		smokeGenerator = new SmokeGenerator(200, 0, 1.5);
	}

    /**
     * Rockets need the target bearing for clone to work correctly
     */
	@Override
	public Rocket clone() {
		// The constructor creates a new SmokeGenerator, so a clone does not share smoke state;
		// isDetonating is not copied, so a clone starts unarmed.
		Rocket clone = new Rocket(creationTime, pos, orientation, velocity, targetBearing, ownerID);
		clone.age = age;
		return clone;
	} 
	
	/**
	 * Rockets increase speed to their maximum and have usually also an orientation which is pointing to the
	 * next destination
	 */
	@Override
	public MotionTargetLaunchable calculateMotion(SimulationState state, double elapsedTime) {
		// Steering turns by at most DELTA_ANGLE (4 degrees) per call, independent of elapsedTime,
		// so the turn rate depends on how often motion is calculated.
		if (targetBearing != null) {
			double dir = Angle.coneAngle(targetBearing, orientation);
			// Within 4 degrees the orientation snaps to the bearing and the bearing is cleared, so
			// steering stops until a new bearing or destination is set.
			if (Math.abs(dir) < DELTA_ANGLE.angle) {
				// orientation nearly reached, set to destination
				orientation = targetBearing;
				targetBearing = null;
			} else
				if (dir >= 0)
					// point turn to right to the target bearing
					orientation = orientation.sub(DELTA_ANGLE);
				else
					// point turn to left
					orientation = orientation.add(DELTA_ANGLE);
		}
		// jet acceleration
		velocity = velocity.add(new Vector(orientation, ACCELERATION * elapsedTime)).mult(Math.pow(FRICTION, elapsedTime));
		return super.calculateMotion(state, elapsedTime);
	}
    
    @Override
    public void applyMotionTarget(MotionTargetLaunchable target) {
        // determine smoke particles between old and new position
        // insert smoke particles 
        smokeGenerator.generateSmoke(target.startPos, target.endPos, creationTime + age, creationTime + age + target.targetTime, 
        		new Vector(target.orientation, - ACCELERATION / 2));
    	super.applyMotionTarget(target);
    }
    
    /**
     * Rockets do not hit their own panzers where they where prelaunched: if launchTurret is still turned torwards
     * a rocket spawn it might occur too early collisions, so opposite panzers are accepted independent of
     * the owner id
     */
	@Override
	public Collision discoverCollision(MotionTargetLaunchable ownTgt, MotionTargetPanzer panzerTgt) {
		// An armed rocket no longer tests for a direct hit; every panzer within
		// DETONATION_OUTER_RADIUS of its position gets an area explosion collision instead.
		if (isDetonating) {
			double distance = panzerTgt.calculateCenterDistance(getPos());
			if (distance <= DETONATION_OUTER_RADIUS)
				return new CollisionPanzerExplosion(panzerTgt, pos, DETONATION_OUTER_RADIUS, 
						DETONATION_INNER_RADIUS, DETONATION_MAX_DAMAGE, DETONATION_MAX_FORCE);
			return null;
		} else {
			// The owner check applies only while age is at most 2; after that a rocket can hit the
			// panzer that launched it.
			if (age <= 2 && panzerTgt.getInceptor().getID() == ownerID)
				// rockets do not hit their owner panzer in the first two seconds. Then a rockets collides with
				// its owning panzer like in real combat 
				return null;
			// An old rocket (age above 20) more than 337.5 from this panzer's center is armed
			// here, but this call still returns the normal hit test; the blast itself is tested
			// once isDetonating is set.
			if (age > 20 && panzerTgt.calculateCenterDistance(getPos()) > 337.5)
				// old rockets far away from the panzer are detonated
				detonate();
			return CollisionPanzerLaunchable.discoverCollision(panzerTgt, ownTgt);
		}
		
	}
    
	@Override
	public void draw(GL gl, ArenaController arena) {
		arena.drawRocket(gl, this);
	}

	
	/**
	 * Points the rocket to a destination by setting its target bearing towards it.
	 */
	@Override
	public void setDestination(Vector lockOnPos) {
		// Only a bearing is stored, taken from the current position; the rocket does not follow a
		// moving destination, which is why getDestination returns null.
		targetBearing = lockOnPos.sub(pos).getAngle();
	}
	
	@Override
	public void setTargetBearing(Angle angle) {
		// Bearings are kept normalized to [0, 2*PI).
		targetBearing = angle.normalize();
	}

	/**
	 * To detonate a Rocket it is armed to detonate.
	 */
	@Override
	public void detonate() {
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
		return null;
	}


	@Override
	public Angle getTargetBearing() {
		return targetBearing;
	}
}
