package belriria.simulation.simulationObjects;

import java.awt.Color;

import belriria.utils.Angle;
import belriria.utils.Scan;
import belriria.utils.Vector;

/**
 * Pilot class for the BelriRia competition.
 */
public abstract class JRobot2010 extends Pilot {

	private static final long serialVersionUID = 4916662582869180089L;
	
	/**
	 * @return The last scan the JRobot made.
	 */
	protected final Scan getLastScan() {
		// Returns null when no scan exists yet.
		Scan tmp = super.getLastScan();
		if(tmp == null) return null;
		// Reports the full stored aperture. A fresh Scan is built each call.
		return new Scan(tmp.scanDirection, tmp.scanAperture, tmp.distanceToTarget, tmp.scannerPosition, tmp.timeOfScan);
	}
	
	/**
	 * @return The time when the launcher is reloaded.
	 */
	protected final double getTimeOfLauncherReloaded() {
		return super.getTimeOfLauncherReloaded();
	}
	
	/**
	 * @return The time when the dropper is reloaded.
	 */
	protected final double getTimeOfDropperReloaded() {
		return super.getTimeOfDropperReloaded();
	}

	/**
	 * @return the arena diameter.
	 */
	protected static final double getMaxArenaDiameter() {
		return Pilot.getMaxArenaDiameter();
	}

	/**
	 * @return the maximum scan aperture a scan can have.
	 */
	protected static final Angle getMaxScanAperture() {
		return Pilot.getMaxScanAperture();
	}
	
	/**
	 * @return the time between two scans.
	 */
	protected static final double getScanInterval() {
		return Pilot.getScanInterval();
	}
	
	/**
	 * @return the time to reload a mine.
	 */
	protected static final double getMineReloadTime() {
		return Pilot.getMineReloadTime();
	}
	
	/**
	 * @return the time to reload a tank trap.
	 */
	protected static final double getTankTrapReloadTime() {
		return Pilot.getTrapReloadTime();
	}
	
	/**
	 * @return the time to reload a projectile.
	 */
	protected static final double getProjectileReloadTime() {
		return Pilot.getReloadTime();
	}
	
	/**
	 * @return the time to reload a bullet.
	 */
	protected static final double getBulletReloadTime() {
		return Pilot.getBulletReloadTime();
	}
	
	/**
	 * @return the time to reload a missile.
	 */
	protected static final double getMissileReloadTime() {
		return Pilot.getMissileReloadTime();
	}
	
	/**
	 * @return the speed of projectiles.
	 */
	protected static final double getProjectileSpeed() {
		return Pilot.getProjectileSpeed();
	}
	
	/**
	 * @return the speed of bullets
	 */
	protected static final double getBulletSpeed() {
		return Pilot.getBulletSpeed();
	}
	
	/**
	 * @return the maximum speed of missiles.
	 */
	protected static final double getMissileSpeedMax() {
		return Pilot.getMissileSpeedMax();
	}
	
	/**
	 * @return Whether or not the last scan this JRobot made was from
	 * 	this momement.
	 */
	protected final boolean isScanFromNow() {
		// This is false before the first scan. Otherwise it is an exact double match of the scan
		// time against the current time.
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
	 * Sets the command for launcher action to shoot an armor piercing
	 * projectile.
	 * 
	 * @param command The target angle the projectile has to be launched at.
	 * If null is given as parameter, the command is cancelled and no shot
	 * will be fired.
	 */
	protected final void setLaunchProjectileCommand(Angle command) {
		// The ammunition is set first so the following command fires PROJECTILE_AP. The last
		// launch method called in a step wins.
		super.setLauncherAmmunition(LauncherAmmunition.PROJECTILE_AP);
		super.setLaunchProjectileCommand(command);
	}
	
	/**
	 * Sets the command for launcher action to shoot an armor piercing
	 * bullet.
	 * 
	 * @param command The target angle the bullet has to be shot at.
	 * If null is given as parameter, the command is cancelled and no shot
	 * will be fired.
	 */
	protected final void setLaunchBulletCommand(Angle command) {
		// This uses the same launch command as projectiles, with BULLET_AP ammunition selected
		// beforehand.
		super.setLauncherAmmunition(LauncherAmmunition.BULLET_AP);
		super.setLaunchProjectileCommand(command);
	}
	
	/**
	 * Sets the command for launcher action to shoot a missile.
	 * 
	 * @param command The target angle the missile has to be launched at.
	 * If null is given as parameter, the command is cancelled and no shot
	 * will be fired.
	 */
	protected final void setLaunchMissileCommand(Angle command) {
		// This selects MISSILE_HE and then issues the shared launch command. Calling another
		// launch method afterwards changes the ammunition.
		super.setLauncherAmmunition(LauncherAmmunition.MISSILE_HE);
		super.setLaunchProjectileCommand(command);
	}

	/**
	 * Programs the JRobot to drop a mine (if it can) if indicated.
	 *
	 * @param isToBeLayed
	 *            Indicates if a mine should be dropped or not.
	 */
	protected final void setDropMineCommand(boolean isToBeLayed) {
		// False sends NOTHING, which also clears a tank-trap request on the shared dropper.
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
		// Mines and tank traps share one dropper command, so false cancels either.
		if(isToBeLayed)
			super.setDropMineCommand(DropperCommand.TANK_TRAP);
		else
			super.setDropMineCommand(DropperCommand.NOTHING);
	}
	
	/**
	 * Sets the missile to go to a specific position.
	 * 
	 * @param targetPosition The target you want the missile to fly to.
	 */
	protected final void setMissileTarget(Vector targetPosition) {
		// Only the most recently listed directable object, the last index, is retargeted.
		Vector[] dPos = super.getDirectablePositions();
		// When nothing is directable, the call returns silently.
		if(dPos.length == 0) return;
		super.setMissileTarget(dPos.length - 1, targetPosition);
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
		// Narrows the coordinates to float. Null arguments throw.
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
