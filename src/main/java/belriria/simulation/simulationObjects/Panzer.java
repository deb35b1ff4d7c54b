/*
 * Simulates one tank: it holds position, heading, velocities, health and energy, and turns its
 * Pilot's commands into motion, launches and drops. processPilotCommands sends the pilot a
 * snapshot of the tank and runs its actions. launch, drop and activateLinkToDirectables then turn
 * those commands into new objects or guidance changes, each paid from the energy store.
 * calculateMotion builds a MotionTargetPanzer from the track speeds, the booster and the
 * accelerations gathered by exertForce without moving the tank, and applyMotionTarget commits it.
 * Gathered accelerations persist until resetPhysics clears them.
 */
package belriria.simulation.simulationObjects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import belriria.simulation.simulationObjects.droppables.Droppable;
import belriria.simulation.simulationObjects.droppables.Mine;
import belriria.simulation.simulationObjects.droppables.TankTrap;
import belriria.simulation.simulationObjects.launchables.Bullet;
import belriria.simulation.simulationObjects.launchables.Launchable;
import belriria.simulation.simulationObjects.launchables.Missile;
import belriria.simulation.simulationObjects.launchables.Projectile;
import belriria.simulation.simulationObjects.launchables.Rocket;
import belriria.utils.Angle;
import belriria.utils.Scan;
import belriria.utils.Vector;

/**
 * Tanks are ordered by ID; the transient physics fields are rebuilt after deserialization in
 * readObject.
 */
public class Panzer implements Comparable<Panzer>, Serializable{
	private static final long serialVersionUID = -7467190783725137022L;
	
	/**
	 * Taken from the static counter in the constructor; clone overwrites it so a copy shares its
	 * source's ID.
	 */
	private int ID;
	
	/**
	 * Shared by all instances and bumped once per construction, so IDs follow creation order; a
	 * clone also uses up one number.
	 */
	private static int nextID = 0;
	private Vector pos;
	private Angle orientation;
	private Vector velocityLinear;
	private Angle velocityAngular;
	private double health;
	private double energy;
	/**
	 * Remaining frames for which isBoosting answers true; a booster command refills it to
	 * BOOSTER_FRAMES.
	 */
	private int boostingFrames;
	
	public final int turretIndex;
	
	private Pilot pilot;

	private transient double timeInFrame;
	/**
	 * Accelerations from exertForce are summed here and used as the starting acceleration of the
	 * next calculateMotion, until resetPhysics clears them.
	 */
	private transient Vector linearAcceleration = new Vector();
	private transient Angle angularAcceleration = new Angle();
	
	/**
	 * Passed to the pilot each step; getTimeOfLastScan falls back to negative infinity if this is
	 * null.
	 */
	private Scan lastScan;
	/**
	 * Both proximity results stay null until their setters run and are passed to the pilot as they
	 * are.
	 */
	private Vector proximityScanLaunchable;
	private Vector proximityScanDroppable;
	
	/**
	 * Times at which launcher and dropper count as ready again; launch and drop move them forward
	 * by each weapon's refractory period.
	 */
	private double timeOfLauncherReloaded;
	private double timeOfDropperReloaded;

	
	/**
	 * Summed in applyMotionTarget from commanded track speeds, and negative while a track runs
	 * backwards.
	 */
	private double mileageLeft = 0;

	private double mileageRight = 0;
	/**
	 * Missiles and rockets launched by this tank, in launch order; a link's position in this list
	 * is the index passed to the pilot's target and bearing getters.
	 */
	public ArrayList<Directable> missileLink = new ArrayList<Directable>(1);
	
	/**
	 * defaultReadObject leaves transient objects null, so both accelerations are recreated here;
	 * otherwise exertForce and calculateMotion would fail on the first step after loading.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	    in.defaultReadObject();
	    linearAcceleration = new Vector();
	    angularAcceleration = new Angle();
	}
	
	/**
	 * Health starts at 1 and energy at the field default 0, so nothing that costs energy works
	 * until chargeEnergy adds some.
	 */
	public Panzer(Pilot pilot, int turretIndex, Vector pos, Angle ori) {
		ID = nextID++;
		this.pilot = pilot;
		this.turretIndex = turretIndex;
		health = 1;
		// A null position picks a random point in the square from -50 to 50 on each axis, e.g.
		// random values 0.25 and 0.9 give (-25, 40).
		this.pos = pos != null ? pos : new Vector(Math.random()*100 - 50, Math.random()*100 - 50);
		orientation = ori != null ? ori : new Angle(Math.random()*360, "Degrees");
		velocityLinear = new Vector();
		velocityAngular = new Angle();
		timeInFrame = 0;
		lastScan = new Scan(new Angle(0, "D"), new Angle(20, "D"), 0, new Vector(), Double.NEGATIVE_INFINITY);
		proximityScanLaunchable = null;
		proximityScanDroppable = null;
		timeOfLauncherReloaded = 0 + Constants.PROJECTILE_RELOADTIME;
		timeOfDropperReloaded =  0 + Constants.MINE_RELOADTIME;
	}
	
	public Vector getPos() {
		return pos;
	}
	
	public Angle getOrientation() {
		return orientation;
	}
	
	/**
	 * Each call uses up one frame, so it must be called once per step; calculateMotion is the only
	 * caller here.
	 */
	public boolean isBoosting(){
		if (pilot != null && pilot.getBoosterCommand())
			boostingFrames = Constants.BOOSTER_FRAMES;
		if (boostingFrames > 0) {
			boostingFrames--;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reads the pilot's own last scan rather than this tank's lastScan field, and needs a non-null
	 * pilot.
	 */
	public boolean isScannerReloaded(double simulationTime){
		if (simulationTime >= pilot.getLastScan().timeOfScan + Constants.PANZER_SCANINTERVAL)
			return true;
		return false;
	}
	
	/**
	 * A null cannon command means no launch. If energy is short the method returns null and leaves
	 * the command set, so it is retried on the next call; on success the command is cleared and
	 * the reload time pushed forward.
	 */
	public Launchable launch(double simulationTime){ 
		Angle shootDir = pilot.getCannonCommand();
		if (shootDir != null){
			switch (pilot.getLauncherAmmunition()){
			case PROJECTILE_AP:
				if (!depleteEnergyBulky(Constants.PROJECTILE_ENERGY_COMSUMPTION))
					return null;
				pilot.setLaunchProjectileCommand(null);
				setTimeOfLauncherReloaded(simulationTime + Constants.PROJECTILE_RELOADTIME);
				// The projectile flies along the shot direction at PROJECTILE_SPEED, and the tank
				// ID marks who fired it.
				return new Projectile(simulationTime, pos, shootDir, new Vector(shootDir,Constants.PROJECTILE_SPEED), ID);
			case BULLET_AP:
				if (!depleteEnergyBulky(Constants.BULLET_ENERGY_COMSUMPTION))
					return null;
				pilot.setLaunchProjectileCommand(null);
				Bullet bullet = new Bullet(simulationTime, pos, shootDir, ID);
				setTimeOfLauncherReloaded(simulationTime + bullet.LAUNCHER_REFRACTORY_PERIOD());
				return bullet;
			case MISSILE_HE:
				if (!depleteEnergyBulky(Constants.MISSILE_ENERGY_COMSUMPTION))
					return null;
				pilot.setLaunchProjectileCommand(null);
				setTimeOfLauncherReloaded(simulationTime + Constants.MISSILE_RELOADTIME);
				// Missiles and rockets are added to missileLink so the pilot can guide them later
				// by index.
				Missile missile = new Missile(simulationTime, pos,shootDir, new Vector(shootDir, 12.8), null, ID);
				missileLink.add(missile);
				return missile;
			case ROCKET_AP:
				if (!depleteEnergyBulky(Constants.ROCKET_ENERGY_COMSUMPTION))
					return null;
				pilot.setLaunchProjectileCommand(null);
				// The rocket starts with the tank's current velocity instead of a speed of its own
				// along the shot direction.
				Rocket rocket = new Rocket(simulationTime, pos, shootDir, velocityLinear, null, ID);
				setTimeOfLauncherReloaded(simulationTime + rocket.LAUNCHER_REFRACTORY_PERIOD());
				missileLink.add(rocket);
				return rocket;
			default:
				break;
			}
		}
		return null;
	}
	
	public Droppable drop(double simulationTime) {
		// A NOTHING command is written back and returns null; a failed energy payment keeps the
		// command for the next call.
		if (pilot.getMineCommand() != null){
			switch (pilot.getMineCommand()) {
			case NOTHING:	pilot.setDropMineCommand(Pilot.DropperCommand.NOTHING); return null; 
			case MINE:
				if (!depleteEnergyBulky(Constants.MINE_ENERGY_COMSUMPTION))
					return null;
				pilot.setDropMineCommand(Pilot.DropperCommand.NOTHING);
				Droppable mine = new Mine(pos, ID, pilot.getBodyColor());
				setTimeOfDropperReloaded(simulationTime + mine.DROPPER_REFRACTORY_PERIOD());
				return mine;
			case TANK_TRAP:
				if (!depleteEnergyBulky(Constants.TRAP_ENERGY_COMSUMPTION))
					return null;
				pilot.setDropMineCommand(Pilot.DropperCommand.NOTHING);
				Droppable trap = new TankTrap(pos, ID, pilot.getBodyColor());
				setTimeOfDropperReloaded(simulationTime + trap.DROPPER_REFRACTORY_PERIOD());
				return trap;
			default:
				break;
			}
		}
		return null;
	}
	
	/**
	 * idx advances before the detonation check, so in one pass every link keeps the index it had
	 * when the pass began. Example: with [A, B, C] and A detonating, B is served as index 1 now,
	 * but as index 0 on the next pass.
	 */
	public void activateLinkToDirectables(){
		int idx = -1;
		for (Iterator<Directable> it = missileLink.iterator(); it.hasNext();){
			Directable link = it.next();
			idx++;
			if (link.isDetonating()){
				it.remove();
				continue;
			}
			
			Vector destination = pilot.getMissileTarget(idx);
			// Changing the destination is free and is done only when it differs from the current
			// one.
			if (destination != null && !destination.equals(link.getDestination()))
				link.setDestination(destination);
			
			// changing the bearing of a directable costs energy
			Angle targetBearing = pilot.getRocketBearingTarget(idx);
			// Thanks to short-circuit order, energy is charged only for a real change; if there is
			// too little, the old bearing stays and the pilot can ask again.
			if (targetBearing != null && !targetBearing.equals(link.getTargetBearing()) && depleteEnergyBulky(Constants.ROCKET_REDIRECTION_ENERGY_COMSUMPTION))
				link.setTargetBearing(targetBearing);
		}
	}
	
	/**
	 * Spends track and booster energy and uses up a boost frame, but leaves position and velocity
	 * to applyMotionTarget. With zero elapsed time or both tracks idle, the target keeps the
	 * current pose and velocities, and friction and boosting are skipped.
	 */
	public MotionTargetPanzer calculateMotion(double elapsedTime) {
		if (elapsedTime < Constants.FLOATING_POINT_PRECISION)
			return new MotionTargetPanzer(this, pos, orientation, pos, orientation, velocityLinear, velocityAngular,0,0);		
		double trackspeedRight = pilot.getTrackspeedRight();
		double trackspeedLeft = pilot.getTrackspeedLeft();
		
		// Cost grows with the sum of both track magnitudes, e.g. speeds 1 and -0.5 over 0.1 s cost
		// 1.5 × rate × 0.1.
		double engineEnergyConsumption = (Math.abs(trackspeedRight) + Math.abs(trackspeedLeft)) * Constants.PANZER_TRACTOR_ENERGY_COMSUMPTION_PER_SECOND * elapsedTime;
		
		if (engineEnergyConsumption == 0)
			return new MotionTargetPanzer(this, pos, orientation, pos, orientation, velocityLinear, velocityAngular,0,0);
		
		assert engineEnergyConsumption > 0 : engineEnergyConsumption;
		
		// scale the track speeds down if not enough energy is left
		double consumedEnergy = depleteEnergyFlexibly(engineEnergyConsumption);
		// Both tracks shrink by the share of energy actually paid, e.g. 2 requested and 1 paid
		// halves each speed.
		trackspeedRight *= consumedEnergy / engineEnergyConsumption;
		trackspeedLeft *= consumedEnergy / engineEnergyConsumption;
		
		
		// values for calculating physics
		Vector accelerationLinear = linearAcceleration;
		// The gathered external accelerations are the starting point, so forces from exertForce
		// add to the track thrust in this step.
		Angle accelerationAngular = angularAcceleration;
		
		// compute force of the right track	
		double tmpForce;
		
		// Forward thrust per unit track speed is larger than reverse thrust. Dividing by the mass
		// below gives 9 per unit forward and 6.3 per unit backward as linear acceleration.
		if (trackspeedRight > 0)
			tmpForce = Constants.PANZER_ENGINE_FORCE * Constants.PANZER_SPEED_FORWARD
					* trackspeedRight;
		else if (trackspeedRight < 0)
			tmpForce = Constants.PANZER_ENGINE_FORCE * Constants.PANZER_SPEED_BACKWARD
					* trackspeedRight;
		else
			tmpForce = 0;

		// Vector for the anchor point of the right
		// track on Panzer
		final Vector gripRight= new Vector(-Math.sin(orientation.getValueAsRadians()), Math.cos(orientation.getValueAsRadians())).mult(Constants.PANZER_TRACTOR_GRIP_OFFSET);

		// exertForce uses the same mass and moment of inertia.
		accelerationLinear = accelerationLinear.add(new Vector(orientation,1).mult(tmpForce/Constants.PANZER_MASS));
		// Torque is the force times the cross product of the grip arm and the unit heading,
		// divided by the moment of inertia; with the arm at right angles to the heading, that
		// product's size is the grip offset.
		accelerationAngular = accelerationAngular.add(new Angle(tmpForce*gripRight.vectorProduct(new Vector(orientation,1)) / Constants.PANZER_MOMENT_OF_INERTIA, "Radians"));

		// compute force of the left track
		if (trackspeedLeft > 0)
			tmpForce = Constants.PANZER_ENGINE_FORCE * Constants.PANZER_SPEED_FORWARD
					* trackspeedLeft;
		else if (trackspeedLeft < 0)
			tmpForce = Constants.PANZER_ENGINE_FORCE * Constants.PANZER_SPEED_BACKWARD
					* trackspeedLeft;
		else
			tmpForce = 0;

		// Vector for the anchor point of the left track on
		// Panzer
		final Vector gripLeft = gripRight.getNegative();
		
		accelerationLinear = accelerationLinear.add(new Vector(orientation,1).mult(tmpForce/Constants.PANZER_MASS));
		accelerationAngular = accelerationAngular.add(new Angle(tmpForce*gripLeft.vectorProduct(new Vector(orientation,1)) / Constants.PANZER_MOMENT_OF_INERTIA, "Radians"));

		// isBoosting runs first, so a frame is spent even when the booster energy, which scales
		// with elapsed time, cannot be paid and no thrust is added.
		if (isBoosting() && depleteEnergyBulky(Constants.BOOSTER_ENERGY_COMSUMPTION * elapsedTime))
			accelerationLinear = accelerationLinear.add(new Vector(orientation,1).mult(Constants.PANZER_BOOSTER_FORCE / Constants.PANZER_MASS));
		// speed linear und angular ohne physics
		Vector newVelocityLinear =  velocityLinear.add(accelerationLinear.mult(elapsedTime));
		Angle newVelocityAngular = velocityAngular.add(accelerationAngular.mult(elapsedTime));
		
		// resultierende reibungskraefte
		double frictionForceFrontal = 39240.0;
		double frictionForceLateral = 274680.0;
		double frictionMomentAngular = 137340.0;

		// reibung verzoegert
		double frictionDecelerationFrontal = frictionForceFrontal / Constants.PANZER_MASS;
		double frictionDecelerationLateral = frictionForceLateral / Constants.PANZER_MASS;
		double frictionDecelerationAngular = frictionMomentAngular / Constants.PANZER_MOMENT_OF_INERTIA;	
		
		double frictionVelocityChangeFrontal = -frictionDecelerationFrontal * elapsedTime;
		double frictionVelocityChangeLateral = -frictionDecelerationLateral * elapsedTime;
		double frictionVelocitiyChangeAngular = -frictionDecelerationAngular * elapsedTime; 
		
		// Splits the velocity into parts along the heading and at 90° to it, so frontal and
		// lateral friction can differ.
		double velocityFrontal = newVelocityLinear.projection(orientation);
		double velocityLateral = newVelocityLinear.projection(orientation.add(new Angle(90,"d")));
		
		// Friction brings each part toward zero but never past it, e.g. frontal 0.5 with change
		// -0.8 gives max(0, -0.3) = 0.
		if (velocityFrontal >= 0)
			velocityFrontal = Math.max(0, velocityFrontal + frictionVelocityChangeFrontal);
		else
			velocityFrontal = Math.min(0, velocityFrontal - frictionVelocityChangeFrontal);
		if (velocityLateral >= 0)
			velocityLateral = Math.max(0, velocityLateral + frictionVelocityChangeLateral);
		else
			velocityLateral = Math.min(0, velocityLateral - frictionVelocityChangeLateral);
		// Zero angular velocity takes the else branch and stays zero, since min(0, 0 - negative
		// change) is 0.
		if (newVelocityAngular.isPositive())
			newVelocityAngular = new Angle(Math.max(0,newVelocityAngular.getValueAsRadians() + frictionVelocitiyChangeAngular), "r");
		else 
			newVelocityAngular = new Angle(Math.min(0,newVelocityAngular.getValueAsRadians() - frictionVelocitiyChangeAngular), "r");
		
		// velocity loss over time
		velocityFrontal *= Math.exp(Constants.PANZER_VELOCITY_LOSS_FACTOR_PER_SECOND_FRONTAL * elapsedTime);
		velocityLateral *= Math.exp(Constants.PANZER_VELOCITY_LOSS_FACTOR_PER_SECOND_LATERAL * elapsedTime);
		newVelocityAngular = newVelocityAngular.mult(Math.exp(Constants.PANZER_VELOCITY_LOSS_FACTOR_PER_SECOND_ANGULAR * elapsedTime));
		
		//At the end do not forget to rotate the newly constructed vector into the global Frame or you'll dizzy around.
		newVelocityLinear = new Vector(velocityFrontal,velocityLateral).rotate(getOrientation());

		// Trapezoid rule: average of old and new velocity times elapsed time, e.g. speeds 2 and 4
		// over 0.5 s move 1.5.
		Vector newPos = pos.add(newVelocityLinear.add(velocityLinear).mult(0.5).mult(elapsedTime));
		Angle newOrientation = orientation.add(newVelocityAngular.add(velocityAngular).mult(0.5).mult(elapsedTime));

		// Start time 0 and target time elapsedTime, so applyMotionTarget reads the step length
		// from their difference.
		return new MotionTargetPanzer(this, pos, orientation, newPos, newOrientation, newVelocityLinear, newVelocityAngular,0,elapsedTime);
	}

	/**
	 * Each corner lies half the diagonal from the centre along one quadrant of the heading turned
	 * by 45°; any other value is treated as FRONTLEFT.
	 */
	public void exertForce(MotionTargetPanzer.PanzerVertex grip, Vector force) {
		Vector gripVector;
		switch (grip) {
		case FRONTRIGHT: gripVector = new Vector(orientation.add(new Angle(Math.PI/4.0, "r")),Constants.PANZER_DIAGONAL/2); break;
		case REARRIGHT: gripVector = new Vector(orientation.getNextQuadrant().add(new Angle(Math.PI/4.0, "r")),Constants.PANZER_DIAGONAL/2); break;
		case REARLEFT: gripVector = new Vector(orientation.getOpposite().add(new Angle(Math.PI/4.0, "r")),Constants.PANZER_DIAGONAL/2); break;
		case FRONTLEFT:
		default:gripVector = new Vector(orientation.getPreviousQuadrant().add(new Angle(Math.PI/4.0, "r")),Constants.PANZER_DIAGONAL/2); break;
		}
		exertForce(gripVector,force);
	}
	
	/**
	 * Each side's arm points along the heading plus that side's own offset; any other value is
	 * treated as LEFT.
	 */
	public void exertForce(MotionTargetPanzer.PanzerSide grip, Vector force) {
		Vector gripVector;
		switch (grip) {
		// The front and rear are half the length from the centre and the sides half the breadth.
		case FRONT: gripVector = new Vector(orientation.add(MotionTargetPanzer.PanzerSide.FRONT.orientationOffset()), Constants.PANZER_LENGTH/2); break;
		case RIGHT: gripVector = new Vector(orientation.add(MotionTargetPanzer.PanzerSide.RIGHT.orientationOffset()), Constants.PANZER_BREADTH/2); break;
		case REAR: gripVector = new Vector(orientation.add(MotionTargetPanzer.PanzerSide.REAR.orientationOffset()), Constants.PANZER_LENGTH/2); break;
		case LEFT: 	
		default: gripVector = new Vector(orientation.add(MotionTargetPanzer.PanzerSide.LEFT.orientationOffset()), Constants.PANZER_BREADTH/2); break;
		}
		exertForce(gripVector,force);
	}
	
	/**
	 * Adds force / mass to the linear sum and (arm × force) / moment of inertia to the angular
	 * one, e.g. arm (1,0) and force (0,2) add 2 / inertia radians.
	 */
	public void exertForce(Vector gripVector, Vector force) {
		// The same mass as for the track forces in calculateMotion.
		linearAcceleration = linearAcceleration.add(force.mult(1 / Constants.PANZER_MASS));
		angularAcceleration = angularAcceleration.add(new Angle(gripVector.vectorProduct(force) / Constants.PANZER_MOMENT_OF_INERTIA, "Radians"));
	}
	
	public void processPilotCommands(double simulationTime) {
		// Without a pilot nothing is sent and no commands change.
		if (pilot != null) {
			pilot.setTime(simulationTime);
			pilot.setHealth(health);
			pilot.setEnergy(energy);
			pilot.setPosition(pos);
			pilot.setOrientation(orientation);
			pilot.setVelocity(velocityLinear);
			pilot.setLastScan(lastScan);
			pilot.setResetBoost();
			pilot.setProximityScanLaunchable(proximityScanLaunchable);
			pilot.setProximityScanDroppable(proximityScanDroppable);
			pilot.setTimeOfLauncherReloaded(timeOfLauncherReloaded);
			pilot.setTimeOfDropperReloaded(timeOfDropperReloaded);
			// Scanner ready time is the last scan time plus the interval, so with no scan it is
			// negative infinity.
			pilot.setTimeOfScannerReloaded(getTimeOfLastScan() + Constants.PANZER_SCANINTERVAL);
			// A null mine command is set to NOTHING before the pilot runs, so it starts from a
			// defined value.
			if (pilot.getMineCommand() == null)
				pilot.setDropMineCommand(Pilot.DropperCommand.NOTHING);
			
			pilot.setDirectableInformation(missileLink);

			// An exception from pilot code is printed and dropped so one pilot cannot stop the
			// simulation; commands it set before throwing still count.
			try {
				pilot.actions();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Swaps in a non-null pilot and returns the old one. Health drops by the detriment with no
	 * lower bound, and a negative detriment is refused so a swap never heals.
	 */
	public Pilot attachNewPilot(Pilot pilot, double detriment) {
		if (pilot == null || detriment < 0)
			throw new IllegalArgumentException();
		Pilot deported = this.pilot;
		this.pilot = pilot;
		health -= detriment;
		return deported;
	}

	/**
	 * Clears gathered forces so each exertForce call affects only the next calculateMotion.
	 */
	public void resetPhysics() {
		timeInFrame = 0;
		linearAcceleration = new Vector();
		angularAcceleration = new Angle();
	}

	void applyMotionTarget(MotionTargetPanzer target) {
		assert target.inceptor == this;
		// Mileage uses the current pilot's commanded speeds times the step length and top speed,
		// e.g. left speed 0.5 over 0.1 s adds 0.05 × PANZER_MAX_SPEED_FORWARD, whatever the tank
		// really moved.
		mileageLeft += getTrackspeedLeft() >= 0 ? (target.targetTime - target.startTime)
				* getTrackspeedLeft() * Constants.PANZER_MAX_SPEED_FORWARD
				: (target.targetTime - target.startTime)
						* getTrackspeedLeft()
						* Constants.PANZER_MAX_SPEED_BACKWARD;
		mileageRight += getTrackspeedRight() >= 0 ? (target.targetTime - target.startTime)
				* getTrackspeedRight() * Constants.PANZER_MAX_SPEED_FORWARD
				: (target.targetTime - target.startTime)
						* getTrackspeedRight()
						* Constants.PANZER_MAX_SPEED_BACKWARD;
		pos = target.endPos;
		orientation = target.endOrientation;
		velocityLinear = target.velocity;
		velocityAngular = target.omega;
	}
	
	/**
	 * Sends the same snapshot as processPilotCommands, then calls the pilot's init instead of its
	 * actions; it needs a pilot and has no exception guard.
	 */
	public void init(double simulationTime) {
		pilot.setTime(simulationTime);
		pilot.setHealth(health);
		pilot.setPosition(pos);
		pilot.setOrientation(orientation);
		pilot.setVelocity(velocityLinear);
		pilot.setLastScan(lastScan);
		pilot.setResetBoost();
		pilot.setProximityScanLaunchable(proximityScanLaunchable);
		pilot.setProximityScanDroppable(proximityScanDroppable);
		pilot.setTimeOfLauncherReloaded(timeOfLauncherReloaded);
		pilot.setTimeOfDropperReloaded(timeOfDropperReloaded);
		pilot.setTimeOfScannerReloaded(getTimeOfLastScan() + Constants.PANZER_SCANINTERVAL);				
		pilot.init();
	}
	public final void setLastScan(Scan scan) {
		lastScan = scan;
	}

	public final void setProximityScanLaunchable(Vector proximityPos) {
		proximityScanLaunchable = proximityPos;
	}
	public final void setProximityScanDroppable(Vector proximityPos) {
		proximityScanDroppable = proximityPos;
	}
	/**
	 * Works back from the reload time with the projectile period, so it is the real shot time only
	 * if the last launch was a projectile.
	 */
	@Deprecated
	public final double getTimeOfLastShot() {
		return timeOfLauncherReloaded - Constants.PROJECTILE_RELOADTIME;
	}
	public final void setTimeOfLauncherReloaded(double time) {
		timeOfLauncherReloaded = time;
	}
	public double getTimeOfLastScan() {
		if (lastScan == null)
			return Double.NEGATIVE_INFINITY;
		else
			return lastScan.timeOfScan;
	}
	public final  void setTimeOfDropperReloaded(double time) {
		timeOfDropperReloaded = time;
	}
	/**
	 * Clamps the pilot's aperture into the min–max range; null gives the maximum.
	 */
	public final Angle getScanAperture() {
		Angle scanAperture = pilot.getScanAperture();
		if (scanAperture == null)
			return Constants.PANZER_MAX_SCAN_APERTURE;
		else if (scanAperture.getValueAsRadians() > Constants.PANZER_MAX_SCAN_APERTURE.getValueAsRadians())
			return Constants.PANZER_MAX_SCAN_APERTURE;
		else if (scanAperture.getValueAsRadians() < Constants.PANZER_MIN_SCAN_APERTURE.getValueAsRadians())
			return Constants.PANZER_MIN_SCAN_APERTURE;
		else 
			return scanAperture;
	}

	/**
	 * A null direction is passed on as null; otherwise it is normalized.
	 */
	public final Angle getScanDirection() {
		Angle scanDir = pilot.getScanDirection();
		if (scanDir == null)
			return null;
		else
			return scanDir.normalize();
	}

	/**
	 * These getters pass straight through to the pilot and need it non-null.
	 */
	public final double getTrackspeedLeft() {
		return pilot.getTrackspeedLeft();
	}

	public final double getTrackspeedRight() {
		return pilot.getTrackspeedRight();
	}

	public final Angle getCannonCommand() {
		return pilot.getCannonCommand();
	}

	public final float[] getDebugLines() {
		return pilot.getDebugLines();
	}
	
	public final String getDebugText() {
		return pilot.getDebugText();
	}
	
	public final Pilot getPilot() {
		return pilot;
	}
		
	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public Panzer clone(){
		Panzer clone = new Panzer(pilot.clone(), turretIndex, pos, orientation);
		clone.ID = ID;
		clone.velocityLinear = velocityLinear;
		clone.velocityAngular = velocityAngular;
		clone.health = health;
		clone.energy = energy;
		clone.boostingFrames = boostingFrames;
		clone.lastScan = lastScan;
		clone.proximityScanLaunchable = proximityScanLaunchable;
		clone.proximityScanDroppable = proximityScanDroppable;
		clone.timeOfLauncherReloaded = timeOfLauncherReloaded;
		clone.timeOfDropperReloaded = timeOfDropperReloaded;
		clone.mileageLeft = mileageLeft;
		clone.mileageRight = mileageRight;
		clone.missileLink = missileLink;
		return clone;
	}

	public double getHealth() {
		return health;
	}

	public double getMileageLeft() {
		return mileageLeft;
	}

	public double getMileageRight() {
		return mileageRight;
	}

	void setHealth(double health) {
		this.health = health;
	}
	
	public double getEnergy(){
		return energy;
	}
	
	/**
	 * Depletes an amount of energy from the energy storage.
	 * <br> Does nothing if the amount is negative.
	 * <br> Does nothing if the amount is larger than the stored energy.
	 * <br> Does deplete energy if the amount is smaller than or equal to the stored energy.
	 * @param amount The amount of energy to deplete.
	 * @return True if the energy could be depleted, false if not. */	
	public boolean depleteEnergyBulky(double amount){
		if (amount < 0)
			return false;
		if (amount > energy)
			return false;
		energy -= amount;
		return true;
	}
	
	/**
	 * Depletes an amount of energy from the energy storage.
	 * <br> Does nothing if the amount is negative.
	 * <br> Does deplete energy only to the amount remaining if the amount is larger than the stored energy.
	 * @param amount The amount of energy to deplete.
	 * @return The actual amount of energy depleted. */	
	public double depleteEnergyFlexibly(double amount){
		if (amount < 0)
			return 0;
		if (amount > energy)
			amount = energy;
		energy -= amount;
		return amount;
	}
	
	/**
	 * The stored share falls as the store fills: from 0, charging 1 stores exp(-0.2) ≈ 0.82; from
	 * 10, only exp(-2.2) ≈ 0.11. Negative input is ignored.
	 */
	public void chargeEnergy(double generatedEnergy) {
		if (generatedEnergy < 0)
			return;
		double storeFraction = Math.exp(-(energy + generatedEnergy) * 0.2);
		energy += generatedEnergy * storeFraction;
	}
	
	@Override
	public int compareTo(Panzer o) {
		return ID - o.ID;
	}

	public int getID(){
		return ID;
	}
}
