package belriria.simulation.simulationObjects;

import java.awt.Color;

import belriria.utils.Angle;
import belriria.utils.Scan;
import belriria.utils.Vector;

/**
 * Pilot class for the BelriRia competition.
 */
public abstract class JRobot2011 extends Pilot {

	private static final long serialVersionUID = 7957436071810797678L;

	/** @return the rate at which energy is produced [MW] */
	protected static final double getEnergyProduction() {
		// The per-frame energy figures in this class are fixed literals, not values read from
		// Constants. Changing them alters only what robots are told, not what the simulation
		// charges.
		return 0.012;
	}
	
	/** @return the amount of energy that has to be paid for 
	 * driving the engines with the maximum forward amount of
	 * energy during a frame. [MW]*/
	protected static final double getEnergyConsumptionEngine() {
		return 0.00216;
	}
	
	/** @return the amount of energy that has to be paid for 
	 * activating the booster during one frame. [MW]*/
	protected static final double getEnergyConsumptionBooster() {
		return 0.036;
	}
	
	/** @return the amount of energy that has
	 * to be paid for using the scanner. [MW] */
	protected static final double getEnergyConsumptionScanner() {
		return Constants.SCAN_ENERGY_COMSUMPTION;
	}
	
	/** @return the amount of energy that has
	 * to be paid for reloading the projectile launcher. [MW] */
	protected static final double getEnergyConsumptionProjectile() {
		// Both reloading the projectile launcher and reloading the rocket launcher are stated as
		// 0.3.
		return Constants.PROJECTILE_ENERGY_COMSUMPTION;
	}
	
	/** @return the amount of energy that has
	 * to be paid for reloading the rocket launcher. [MW] */
	protected static final double getEnergyConsumptionRocket() {
		return Constants.ROCKET_ENERGY_COMSUMPTION;
	}
	
	/** @return the amount of energy that has
	 * to be paid for dropping a mine. [MW] */
	protected static final double getEnergyConsumptionMine() {
		return Constants.MINE_ENERGY_COMSUMPTION;
	}
	
	/** @return the amount of energy that has
	 * to be paid for a tanktrap. [MW] */
	protected static final double getEnergyConsumptionTrap() {
		return Constants.TRAP_ENERGY_COMSUMPTION;
	}
	
	/** @return The amount of energy needed for changing the direction of
	 * a rocket 90 degrees. This is the maximum amount a rocket can be redirected
	 * in each frame. [MW] */
	protected static final double getEnergyConsumptionRocketRedirection() {
		// This is the cost for a 90-degree turn, which is also the per-frame redirection limit.
		return Constants.ROCKET_REDIRECTION_ENERGY_COMSUMPTION;
	}

	/**
	 * @return The last scan the JRobot made.
	 */
	protected final Scan getLastScan() {
		// Returns null when there is no scan yet.
		Scan tmp = super.getLastScan();
		if(tmp == null) return null;
		// The stored aperture and the other fields are copied into a new Scan.
		return new Scan(tmp.scanDirection, tmp.scanAperture, tmp.distanceToTarget, tmp.scannerPosition, tmp.timeOfScan);
	}

	/**
	 * @return The nearest position of the nearest launchable object in
	 * the ProximityScanLaunchable radius. If no object is to be seen in the 
	 * radius, the method returns null.
	 */
	protected final Vector getProximityScanLaunchable() {
		return super.getProximityScanLaunchable();
	}
	
	/**
	 * @return The nearest position of the nearest droppable object in
	 * the ProximityScanDroppable radius. If no object is to be seen in the 
	 * radius, the method returns null.
	 */
	protected final Vector getProximityScanDroppable() {
		return super.getProximityScanDroppable();
	}

	/**
	 * @return the arena diameter.
	 */
	protected static final double getMaxArenaDiameter() {
		return Pilot.getMaxArenaDiameter();
	}

	/** @return the number of ingame frames per second. */
	protected static final double getFramesPerSecond() {
		// Dividing a per-second value by 25 gives the per-frame value; for example, 0.012 MW over
		// one second is 0.00048 per frame.
		return Constants.FRAMES_PER_SECOND;
	}
	
	/**
	 * @return the maximum scan aperture a scan can have.
	 */
	protected static final Angle getMaxScanAperture() {
		return Pilot.getMaxScanAperture();
	}
	
	/**
	 * @return the speed of projectiles.
	 */
	protected static final double getProjectileSpeed() {
		return Pilot.getProjectileSpeed();
	}
	
	/**
	 * @return the maximum speed of rockets.
	 */
	protected static final double getMaxVelocityRocket() {
		return Pilot.getRocketSpeedMax();
	}
	
	/**
	 * @return the maximum speed of projectiles.
	 */
	protected static final double getMaxVelocityProjectile() {
		// Returns the same value as getProjectileSpeed.
		return Pilot.getProjectileSpeed();
	}
	
	/**
	 * @return Whether or not the last scan this JRobot made was from
	 * 	this momement.
	 */
	protected final boolean isScanFromNow() {
		// This is false before the first scan. The time comparison uses exact double equality.
		if(super.getLastScan() == null) return false;
		if(super.getTime() == super.getLastScan().timeOfScan) return true;
		return false;
	}
	
	/**
	 * @return The position of this JRobot.
	 */
	protected final Vector getPosition() {
		return super.getPosition();
	}
	
	/**
	 * @return The position of the rocket, null if no rockets are directable.
	 */
	protected final Vector getRocketPosition() {
		// The rocket reported is the last directable entry, the same index setRocketHeading
		// steers.
		Vector[] dPos = super.getDirectablePositions();
		// When no object is directable this returns null, so callers must check for null.
		if(dPos.length == 0) return null;
		return dPos[dPos.length - 1];
	}
	
	/**
	 * @return The orientation of this JRobot.
	 */
	protected final Angle getOrientation() {
		return super.getOrientation();
	}
	
	/**
	 * @return The velocity of this JRobot.
	 */
	protected final Vector getVelocity() {
		return super.getVelocity();
	}

	/**
	 * @return the maximum forward speed (positive).
	 */
	protected static final double getMaxForwardVelocity() {
		return Pilot.getMaxForwardVelocity();
	}

	/**
	 * @return the maximum backward speed (negative).
	 */
	protected static final double getMaxBackwardVelocity() {
		return Pilot.getMaxBackwardVelocity();
	}
	
	/**
	 * @return the health of this JRobot.
	 */
	public final double getHealth() {
		return super.getHealth();
	}

	/**
	 * Sets the aperture of the scanner.
	 * 
	 * @param aperture
	 *            [rad]
	 */
	protected final void setScanAperture(Angle aperture) {
		super.setScanAperture(aperture);
	}

	/**
	 * Sets the scan direction of the scanner.
	 * 
	 * @param scanDirection
	 *            [rad]
	 */
	protected final void setScanDirection(Angle scanDirection) {
		super.setScanDirection(scanDirection);
	}
	
	/**
	 * Sets the autopilot.
	 * @param direction The desired movement direction of the JRobot.
	 * @param speed The speed the JRobot should thrust.
	 */
	protected final void setAutopilot(Angle direction, double speed) {
		super.setAutopilot(direction, speed);
	}
	
	/**
	 * Sets the booster on.
	 */
	protected final void setBoost() {
		super.setBoost();
	}

	/**
	 * Sets the angle to shoot a launcher projectile.
	 * 
	 * @param command
	 *            Takes the target angle for the projectile. If null is given
	 *            as parameter, then nothing happens.
	 */
	protected final void setLaunchProjectileCommand(Angle command) {
		// The ammunition is chosen before the shared launch command, so the last launch method
		// called in a step decides what fires.
		super.setLauncherAmmunition(LauncherAmmunition.PROJECTILE_AP);
		super.setLaunchProjectileCommand(command);
	}
	
	/**
	 * Sets the command for launcher action.
	 * 
	 * @param command
	 *            Takes the target angle for the rocket. If null is given
	 *            as parameter, then nothing happens.
	 */
	protected final void setLaunchRocketCommand(Angle command) {
		// This uses ROCKET_AP on the same launch command as projectiles.
		super.setLauncherAmmunition(LauncherAmmunition.ROCKET_AP);
		super.setLaunchProjectileCommand(command);
	}
	
	/**
	 * Programs the JRobot to drop a mine (if it can) if indicated.
	 *
	 * @param isToBeLayed
	 *            Indicates if a mine should be dropped or not.
	 */
	protected final void setDropMineCommand(boolean isToBeLayed) {
		// False sends NOTHING, which also withdraws a tank-trap request on the shared dropper.
		if(isToBeLayed)
			super.setDropMineCommand(DropperCommand.MINE);
		else
			super.setDropMineCommand(DropperCommand.NOTHING);
	}
	
	/**
	 * Programs the JRobot to drop a tank trap if indicated.
	 *
	 * @param isToBeLayed
	 *            Indicates if a tank trap should be dropped or not.
	 */
	protected final void setDropTankTrapCommand(boolean isToBeLayed) {
		// Mines and traps share one dropper command, so false cancels either.
		if(isToBeLayed)
			super.setDropMineCommand(DropperCommand.TANK_TRAP);
		else
			super.setDropMineCommand(DropperCommand.NOTHING);
	}
	
	/**
	 * Sets the rocket heading. The rocket cannot be redirected at every time. 
	 * If the direction cannot be changed, the rocket continues its way into his current direction.
	 * @param targetBearing The direction you want the rocket to fly towards.
	 */
	protected final void setRocketHeading(Angle targetBearing) {
		// Only the last directable entry is steered. With none directable, the call does nothing.
		Vector[] dPos = super.getDirectablePositions();
		if(dPos.length == 0) return;
		super.setRocketHeading(dPos.length - 1, targetBearing);
	}
	
	/**
	 * Sets the text that is displayed in the gui.
	 * 
	 * @param text
	 *            The text to display.
	 */
	protected final void setDebugText(String text) {
		super.setDebugText(text);
	}

	/**
	 * Sets the debug lines that are visible in the GUI.
	 * These lines will be added to lines of a previous time step.
	 */
	protected final void setDebugLines(Vector[] points) {
		super.setDebugLines(points);
	}
	
	/**
	 * Adds a debug line to be visible in the GUI.
	 * @param p1 The start point of the line.
	 * @param p2 the end point of the line.
	 */
	protected final void addDebugLine(Vector p1, Vector p2) {
		// Casts to float. Null points throw.
		addDebugLine((float)p1.getX(), (float)p1.getY(), (float)p2.getX(), (float)p2.getY());
	}
	
	/**
	 * Adds a debug crosshair.
	 * 
	 * @param position The position where the crosshair should appear.
	 */
	protected final void addDebugCrosshair(Vector position){
		super.addDebugCrosshair(position);
	}
	
	/**
	 * Adds a debug arrow to the gui.
	 * 
	 * @param start The position where the arrow should start.
	 * @param end The position where the arrow should end.
	 */
	protected final void addDebugArrow(Vector start, Vector end){
		super.addDebugArrow(start, end);
	}
	
	/**
	 * Sets the debug lines that are visible in the GUI.
	 * These lines will be added to lines of a previous time step.
	 */
	protected final void addDebugLine(float x1, float y1, float x2, float y2) {
		super.addDebugLine(x1, y1, x2, y2);
	}

	/**
	 * Sets the namecolor for display purposes.
	 *
	 * @param newNameColor
	 *            The name color.
	 */
	protected final void setNameColor(Color newNameColor) {
		super.setNameColor(newNameColor);
	}
	
	/**
	 * Sets the color to be used for the turret display.
	 * 
	 * @param newColor The desired color.
	 */
	protected final void setTurretColor(Color newColor) {
		super.setTurretColor(newColor);
	}
	
	/**
	 * Sets the JRobot body color for display purposes.
	 * 
	 * @param newColor The color to be used for the body.
	 */
	protected final void setBodyColor(Color newColor) {
		super.setBodyColor(newColor);
	}
}
