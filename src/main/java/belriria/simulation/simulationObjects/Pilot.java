package belriria.simulation.simulationObjects;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import belriria.utils.Angle;
import belriria.utils.Scan;
import belriria.utils.Vector;

/**
 * Base class for pilot implementations. The pilot is the "brain" of a {@link Panzer}, controlling its
 * movement and all the actions it performs (shooting, scanning, etc.)<br/>
 * You implement the {@link #actions()} method; the state of the panzer and the commands given by the pilot
 * are kept in this class.
 */
public abstract class Pilot implements Serializable {

	protected final static Angle RIGHT = new Angle(0, "d");
	protected final static Angle DOWN = new Angle(90, "d");
	protected final static Angle LEFT = new Angle(180, "d");
	protected final static Angle UP = new Angle(270, "d");

	/**
	 * Things the dropper can drop.
	 */
	protected enum DropperCommand {
		NOTHING, MINE, TANK_TRAP
	}

	/**
	 * Launcher ammunition types available.
	 */
	protected enum LauncherAmmunition {
		PROJECTILE_AP, BULLET_AP, MISSILE_HE, ROCKET_AP
	}

	private static final long serialVersionUID = 3574587611340469934L;

	/**
	 * Size in bytes of this pilot when serialized, set by the {@link #clone()}-method.
	 */
	public int memoryConsumption = 0;

	private double time;
	private double health;
	private double energy;
	private Vector position;
	private Angle orientation;
	private Vector velocity;

	private Scan lastScan;
	private Vector proximityScanLaunchable;
	private Vector proximityScanDroppable;

	/**
	 * Positions of directable objects
	 */
	private Vector[] directablePositions;
	private double timeOfLauncherReloaded;
	private double timeOfDropperReloaded;
	private double timeOfScannerReloaded;

	private Angle scanAperture;
	private Angle scanDirection;
	private Angle cannonCommand;
	private LauncherAmmunition launcherAmmunition = LauncherAmmunition.PROJECTILE_AP;
	private Vector[] directableDestinations = new Vector[0];
	private Angle[] directableTargetBearings = new Angle[0];
	private DropperCommand mineCommand;

	private boolean useAutopilot;
	private double trackspeedLeft;
	private double trackspeedRight;
	private Angle desiredDirection;
	private double desiredSpeed;

	private boolean boosting = false;
	private String debugText;
	/**
	 * Transient, so clone() does not carry debug lines into the copy.
	 */
	private transient float[] debugLines;

	private Color nameColor = Color.WHITE;
	private Color turretColor = Color.WHITE;
	private Color bodyColor = Color.WHITE;

	/**
	 * Returns the requested scan aperture and clears the request.
	 *
	 * @return angle to scan (from direction you get by {@link #getScanDirection()})
	 */
	final Angle getScanAperture() {
		// Reading the aperture consumes it, so a scan request is served once; a second read
		// returns null until the pilot asks again.
		Angle result = scanAperture;
		scanAperture = null;
		return result;
	}

	/**
	 * Returns the requested scan direction and clears the request.
	 *
	 * @return direction to scan in
	 */
	final Angle getScanDirection() {
		Angle result = scanDirection;
		scanDirection = null;
		return result;
	}

	/**
	 * @return speed of the left track
	 */
	final double getTrackspeedLeft() {
		// The track speeds are recomputed on every read while the autopilot is on, so they follow
		// the current orientation rather than the one at the time setAutopilot was called.
		if (useAutopilot) {
			calculateAutopilot();
		}
		return trackspeedLeft;
	}

	/**
	 * @return speed of the right track
	 */
	final double getTrackspeedRight() {
		if (useAutopilot) {
			calculateAutopilot();
		}
		return trackspeedRight;
	}

	/**
	 * @return is boost command set
	 */
	final boolean getBoosterCommand() {
		return boosting;
	}

	/**
	 * @return angle to shoot in
	 */
	final Angle getCannonCommand() {
		return cannonCommand;
	}

	/**
	 * @return type of the next ammunition to be launched
	 */
	final LauncherAmmunition getLauncherAmmunition() {
		return launcherAmmunition;
	}

	/**
	 * @return command with trap type to be dropped
	 */
	final DropperCommand getMineCommand() {
		return mineCommand;
	}

	/**
	 * @param idx index of the missile to be controlled
	 * @return {@link Vector} pointing at the currently desired destination, null if unknown
	 */
	final Vector getMissileTarget(int idx) {
		// Indices beyond the known directables yield null instead of an exception.
		if (directableDestinations.length <= idx) {
			return null;
		}
		return directableDestinations[idx];
	}

	/**
	 * @param idx index of the rocket to be controlled
	 * @return desired bearing of the rocket, null if unknown
	 */
	final Angle getRocketBearingTarget(int idx) {
		if (directableTargetBearings == null) {
			return null;
		}
		if (directableTargetBearings.length <= idx) {
			return null;
		}
		return directableTargetBearings[idx];
	}

	/**
	 * @see #addDebugLine(float, float, float, float)
	 */
	final float[] getDebugLines() {
		if (debugLines == null) {
			return new float[0];
		}
		return debugLines;
	}

	/**
	 * @return debug text of this pilot
	 */
	final String getDebugText() {
		return debugText;
	}

	/**
	 * @return the maximum arena size
	 */
	static double getMaxArenaDiameter() {
		return Constants.ARENA_MAX_DIAMETER;
	}

	/**
	 * @return maximum scan aperture
	 */
	static Angle getMaxScanAperture() {
		return Constants.PANZER_MAX_SCAN_APERTURE;
	}

	/**
	 * @return recycle time of scanner
	 */
	static double getScanInterval() {
		return Constants.PANZER_SCANINTERVAL;
	}

	/**
	 * @return reload time of cannon
	 */
	static double getReloadTime() {
		return Constants.PROJECTILE_RELOADTIME;
	}

	/**
	 * @return reload time of machine gun
	 */
	static double getBulletReloadTime() {
		return Constants.BULLET_RELOADTIME;
	}

	/**
	 * @return reload time of missile launcher
	 */
	static double getMissileReloadTime() {
		return Constants.MISSILE_RELOADTIME;
	}

	/**
	 * @return reload time of mine dropper
	 */
	static double getMineReloadTime() {
		return Constants.MINE_RELOADTIME;
	}

	/**
	 * @return reload time of tank trap dropper
	 */
	static double getTrapReloadTime() {
		return Constants.TANK_TRAP_RELOADTIME;
	}

	/**
	 * @return speed of a cannon projectile
	 */
	static double getProjectileSpeed() {
		return Constants.PROJECTILE_SPEED;
	}

	/**
	 * @return speed of a machine gun bullet
	 */
	static double getBulletSpeed() {
		return Constants.BULLET_SPEED;
	}

	/**
	 * @return maximum speed of a missile
	 */
	static double getMissileSpeedMax() {
		return Constants.MISSILE_SPEED;
	}

	/**
	 * @return maximum speed of a rocket
	 */
	static double getRocketSpeedMax() {
		return Constants.ROCKET_SPEED;
	}


	/**
	 * @return maximum forward speed available
	 */
	static double getMaxForwardVelocity() {
		return Constants.PANZER_MAX_SPEED_FORWARD;
	}

	/**
	 * @return maximum backward speed
	 */
	static double getMaxBackwardVelocity() {
		return Constants.PANZER_MAX_SPEED_BACKWARD;
	}

	/**
	 * A safe distance for shots.
	 * @deprecated Improvised solution which might change anytime.
	 */
	@Deprecated
	protected static double getSafeShootDistance() {
		return 5.0;
	}

	/**
	 * @return the simulated time of this frame
	 */
	protected final double getTime() {
		return time;
	}

	/**
	 * @return health of the pilot
	 */
	public double getHealth() {
		return health;
	}

	/**
	 * @return current energy level of the panzer of this pilot
	 */
	public final double getEnergy() {
		return energy;
	}

	/**
	 * @return the most recent scan
	 */
	Scan getLastScan() {
		return lastScan;
	}

	/**
	 * @return result of the proximity scan for launchable objects
	 */
	Vector getProximityScanLaunchable() {
		return proximityScanLaunchable;
	}

	/**
	 * @return result of the proximity scan for droppable objects
	 */
	Vector getProximityScanDroppable() {
		return proximityScanDroppable;
	}

	/**
	 * Each element of this array is a {@link Vector} pointing to the position of a {@link Directable}
	 * object of the pilot.
	 */
	Vector[] getDirectablePositions() {
		return directablePositions;
	}

	/**
	 * @return position of this frame's {@link Panzer}
	 */
	Vector getPosition() {
		return position;
	}

	/**
	 * @return orientation of the panzer of this frame
	 */
	Angle getOrientation() {
		return orientation;
	}

	/**
	 * @return velocity of the panzer of this frame
	 */
	Vector getVelocity() {
		return velocity;
	}

	/**
	 * @return time at which the launcher is reloaded
	 */
	double getTimeOfLauncherReloaded() {
		return timeOfLauncherReloaded;
	}

	/**
	 * @return time at which the dropper is reloaded
	 */
	double getTimeOfDropperReloaded() {
		return timeOfDropperReloaded;
	}

	/**
	 * @return time at which the scanner is reloaded
	 */
	double getTimeOfScannerReloaded() {
		return timeOfScannerReloaded;
	}

	/**
	 * @return color used to draw the name of this pilot
	 */
	public final Color getNameColor() {
		return nameColor;
	}

	/**
	 * @return color used to draw the turret of this pilot
	 */
	public final Color getTurretColor() {
		return turretColor;
	}

	/**
	 * @return color used to draw the body of this pilot
	 */
	public final Color getBodyColor() {
		return bodyColor;
	}

	final void setTime(double time) {
		this.time = time;
	}

	final void setHealth(double health) {
		this.health = health;
	}

	final void setEnergy(double energy) {
		this.energy = energy;
	}

	final void setPosition(Vector position) {
		this.position = position;
	}

	/**
	 * Stored normalized so the autopilot's wrap-around needs only one correction step.
	 */
	final void setOrientation(Angle orientation) {
		this.orientation = orientation.normalize();
	}

	final void setVelocity(Vector v) {
		velocity = v;
	}

	final void setTimeOfLauncherReloaded(double time) {
		timeOfLauncherReloaded = time;
	}

	final void setTimeOfDropperReloaded(double time) {
		timeOfDropperReloaded = time;
	}

	final void setTimeOfScannerReloaded(double timeOfScannerReloaded) {
		this.timeOfScannerReloaded = timeOfScannerReloaded;
	}

	final void setLastScan(Scan lastScan) {
		this.lastScan = lastScan;
	}

	final void setProximityScanLaunchable(Vector proximityScanLaunchable) {
		this.proximityScanLaunchable = proximityScanLaunchable;
	}

	final void setProximityScanDroppable(Vector proximityScanDroppable) {
		this.proximityScanDroppable = proximityScanDroppable;
	}

	@SuppressWarnings("hiding")
	final void setDirectableInformation(List<Directable> availableRocketsAndMissiles) {
		// Arrays are reallocated only when the number of directables changes; otherwise they are
		// overwritten in place. Destinations and bearings set by the pilot are then replaced by
		// the values the directables report.
		if (directablePositions == null || directablePositions.length != availableRocketsAndMissiles.size()) {
			directablePositions = new Vector[availableRocketsAndMissiles.size()];
		}
		if (directableDestinations == null || directableDestinations.length != availableRocketsAndMissiles.size()) {
			directableDestinations = new Vector[availableRocketsAndMissiles.size()];
		}
		if (directableTargetBearings == null || directableTargetBearings.length != availableRocketsAndMissiles.size()) {
			directableTargetBearings = new Angle[availableRocketsAndMissiles.size()];
		}
		for (int i = 0; i < availableRocketsAndMissiles.size(); i++) {
			Directable link = availableRocketsAndMissiles.get(i);
			directablePositions[i] = link.getPosition();
			directableDestinations[i] = link.getDestination();
			directableTargetBearings[i] = link.getTargetBearing();
		}
	}

	/**
	 * @param aperture angle to scan
	 */
	@SuppressWarnings("hiding")
	void setScanAperture(Angle aperture) {
		if (aperture == null) {
			this.scanAperture = null;
		} else {
			this.scanAperture = aperture.normalize();
		}
	}

	/**
	 * @param scanDirection direction to scan in
	 */
	void setScanDirection(Angle scanDirection) {
		if (scanDirection == null) {
			this.scanDirection = null;
		} else {
			this.scanDirection = scanDirection.normalize();
		}
	}

	/**
	 * Lets the track speeds be computed from a desired direction and speed.
	 * @param direction {@link Angle} direction the panzer shall head to
	 * @param speed desired speed, clamped to [-1, 1] when the track speeds are computed
	 */
	void setAutopilot(Angle direction, double speed) {
		desiredDirection = direction.normalize();
		desiredSpeed = speed;
		useAutopilot = true;
	}

	void setBoost() {
		boosting = true;
	}

	final void setResetBoost() {
		boosting = false;
	}

	/**
	 * Sets the launch direction and deducts the energy cost of the current ammunition from the pilot's
	 * energy indication.
	 * @param command {@link Angle} direction to launch in
	 */
	void setLaunchProjectileCommand(Angle command) {
		// The deduction only updates the pilot's own energy estimate for this frame; the cost
		// depends on the ammunition selected before this call, so the type must be chosen first.
		cannonCommand = command;
		switch (launcherAmmunition) {
		case PROJECTILE_AP:
			energy -= Constants.PROJECTILE_ENERGY_COMSUMPTION;
			break;
		case BULLET_AP:
			energy -= Constants.BULLET_ENERGY_COMSUMPTION;
			break;
		case MISSILE_HE:
			energy -= Constants.MISSILE_ENERGY_COMSUMPTION;
			break;
		case ROCKET_AP:
			energy -= Constants.ROCKET_ENERGY_COMSUMPTION;
			break;
		default:
			System.err
				.println("unknown launcher ammunition - pilot's energy indication will be incorrect");
		}
	}

	/**
	 * Defines type of ammunition the launcher shall use; null is ignored.
	 * @param ammoType {@link LauncherAmmunition} desired to launch on next shot
	 */
	void setLauncherAmmunition(LauncherAmmunition ammoType) {
		if (ammoType != null) {
			launcherAmmunition = ammoType;
		} else {
			assert ammoType != null;
		}
	}

	/**
	 * Sets the dropper command and deducts its energy cost from the pilot's energy indication.
	 * @param cmd {@link DropperCommand} what to drop
	 */
	void setDropMineCommand(DropperCommand cmd) {
		// A null command throws NullPointerException at the switch before mineCommand is touched.
		switch (cmd) {
		case NOTHING:
			break;
		case MINE:
			energy -= Constants.MINE_ENERGY_COMSUMPTION;
			break;
		case TANK_TRAP:
			energy -= Constants.TRAP_ENERGY_COMSUMPTION;
			break;
		default:
			System.err
				.println("unknown launcher ammunition - pilot's energy indication will be incorrect");
		}
		mineCommand = cmd;
	}

	/**
	 * Sets the destination towards which the given missile flies.
	 * @param directableNumber number of the {@link Directable} to be controlled
	 * @param targetPosition {@link Vector} pointing at the desired destination
	 */
	void setMissileTarget(int directableNumber, Vector targetPosition) {
		// Indices may run at most 256 past the known count, which bounds how far one call can grow
		// the array. A negative number passes this check and fails on the array access.
		if (directableNumber > 256
			+ directableDestinations.length) {
			throw new IllegalArgumentException("Too high a number: " + directableNumber + " - only "
				+ directableDestinations.length + " directables known.");
		}
		// The array grows to fit the index. The new slots are null and read back as "unknown"
		// through getMissileTarget.
		if (directableNumber + 1 > directableDestinations.length) {
			directableDestinations = Arrays.copyOf(directableDestinations, directableNumber + 1);
		}
		directableDestinations[directableNumber] = targetPosition;
	}

	/**
	 * Sets the bearing the given rocket shall fly in.
	 * @param directableNumber number of the {@link Directable} to be controlled
	 * @param targetBearing {@link Angle} desired direction of this {@link Directable}
	 */
	void setRocketHeading(int directableNumber, Angle targetBearing) {
		if (directableNumber > 256
			+ directableTargetBearings.length) {
			throw new IllegalArgumentException("Too high a number: " + directableNumber + " - only "
				+ directableTargetBearings.length + " directables known.");
		}
		if (directableNumber + 1 > directableTargetBearings.length) {
			directableTargetBearings = Arrays.copyOf(directableTargetBearings, directableNumber + 1);
		}
		directableTargetBearings[directableNumber] = targetBearing;
	}

	/**
	 * Debug text of this pilot; null is stored as an empty text.
	 * @param text arbitrary text
	 */
	void setDebugText(String text) {
		if (text == null) {
			this.debugText = "";
		} else {
			this.debugText = text;
		}
	}

	/**
	 * Adds debug lines given as pairs of points. If points is null or has an odd count, nothing is added.
	 * @param points first point of line 1, second point of line 1, first point of line 2, etc.
	 */
	void setDebugLines(Vector[] points) {
		// An odd count would leave one unpaired point, so the whole array is rejected rather than
		// partly drawn.
		if (points == null || points.length % 2 != 0) {
			return;
		}
		for (int i = 0; i < points.length; i += 2) {
			addDebugLine(points[i], points[i + 1]);
		}
	}

	/**
	 * Adds a debug line.
	 * @param p1 {@link Vector} position of first point
	 * @param p2 {@link Vector} position of second point
	 */
	void addDebugLine(Vector p1, Vector p2) {
		addDebugLine((float) p1.getX(), (float) p1.getY(), (float) p2.getX(),
			(float) p2.getY());
	}

	/**
	 * Adds a debug crosshair.
	 * @param position {@link Vector} position of a point to mark
	 */
	void addDebugCrosshair(Vector position) {
		Vector left = new Vector(2.0, 2.0);
		Vector right = new Vector(2.0, -2.0);
		addDebugLine(position.sub(left), position.add(left));
		addDebugLine(position.sub(right), position.add(right));
	}

	/**
	 * Adds a debug arrow from start to end.
	 * @param start {@link Vector} position of starting point
	 * @param end {@link Vector} position of ending point
	 */
	void addDebugArrow(Vector start, Vector end) {
		// The arrow points from start to end. A zero-length arrow has no direction to normalize,
		// so nothing is drawn.
		Vector v = start.sub(end);
		if (v.getLength() == 0) {
			return;
		}
		addDebugLine(start, end);
		// The two head strokes are 2 units long, at +30 and -30 degrees from the reversed
		// direction.
		v = v.getNormal().mult(2);
		v = v.rotate(new Angle(30, "D"));
		addDebugLine(end, end.add(v));
		v = v.rotate(new Angle(-60, "D"));
		addDebugLine(end, end.add(v));
	}

	/**
	 * Adds a debug line given by its coordinates.
	 * @param x1 x coordinate of the first point
	 * @param y1 y coordinate of the first point
	 * @param x2 x coordinate of the second point
	 * @param y2 y coordinate of the second point
	 */
	void addDebugLine(float x1, float y1, float x2, float y2) {
		// Each line takes four floats, x1 y1 x2 y2; the array grows by one line per call.
		if (debugLines == null) {
			debugLines = new float[4];
		} else {
			float[] oldLines = debugLines;
			debugLines = new float[debugLines.length + 4];
			System.arraycopy(oldLines, 0, debugLines, 0, oldLines.length);
			oldLines = null;
		}
		debugLines[debugLines.length - 4] = x1;
		debugLines[debugLines.length - 3] = y1;
		debugLines[debugLines.length - 2] = x2;
		debugLines[debugLines.length - 1] = y2;
	}

	/**
	 * @param newNameColor {@link Color} for panzer nameplate, null is ignored
	 */
	void setNameColor(Color newNameColor) {
		if (newNameColor != null) {
			nameColor = newNameColor;
		}
	}

	/**
	 * @param newColor {@link Color} for panzer turret, null is ignored
	 */
	void setTurretColor(Color newColor) {
		if (newColor != null) {
			// A new Color is built from RGB only, so any alpha in the given color is dropped.
			turretColor = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue());
		}
	}

	/**
	 * @param newColor {@link Color} for panzer body, null is ignored
	 */
	void setBodyColor(Color newColor) {
		if (newColor != null) {
			bodyColor = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue());
		}
	}

	/**
	 * Implement this method to define the behaviour of the pilot.
	 */
	protected abstract void actions();

	/**
	 * Resets launcher ammunition and dropper command.
	 */
	protected void init() {
		// Subclasses overriding init should call this to keep the defaults.
		launcherAmmunition = LauncherAmmunition.PROJECTILE_AP;
		mineCommand = DropperCommand.NOTHING;
	}

	/**
	 * Converts desired direction and speed into left and right track speeds.
	 */
	private final void calculateAutopilot() {
		// The heading error is wrapped into (-PI, PI] so the panzer always turns the short way;
		// both angles are normalized by their setters. Halving and taking the sine keeps the
		// steering term within [-1, 1], e.g. an error of PI/2 gives sin(PI/4) = 0.707.
		double delta = desiredDirection.getValueAsRadians() - getOrientation().getValueAsRadians();
		if (delta > Math.PI) {
			delta -= 2 * Math.PI;
		}
		if (delta < -Math.PI) {
			delta += 2 * Math.PI;
		}
		delta /= 2;
		delta = Math.sin(delta);

		// The clamp writes back into desiredSpeed, so the stored request stays clamped for later
		// calls.
		if (desiredSpeed < -1) {
			desiredSpeed = -1;
		}
		if (desiredSpeed > 1) {
			desiredSpeed = 1;
		}
		// When speed plus steering would push a track past 1, the excess is taken off the base
		// speed so turning keeps priority. Example: speed 1 and delta 0.707 give an excess of
		// 0.707, a base of 0.293, and tracks of 1.0 and -0.414.
		double toomuchSpeed = Math.max(Math.abs(desiredSpeed) + Math.abs(delta) - 1, 0);
		double basicSpeed = (desiredSpeed >= 0) ? (desiredSpeed - toomuchSpeed)
			: (desiredSpeed + toomuchSpeed);
		trackspeedLeft = basicSpeed + delta;
		trackspeedRight = basicSpeed - delta;
	}

	/**
	 * Deep copy by serialization; the serialized size is stored in {@link #memoryConsumption}.
	 * @return copy of this instance
	 */
	@Deprecated
	@Override
	public final Pilot clone() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			// Records the serialized size before reading back, so it is set even if
			// deserialization then fails.
			memoryConsumption = baos.size();
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			return (Pilot) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(getClass().getSimpleName()
				+ ".clone() is not working");
		}
	}
}
