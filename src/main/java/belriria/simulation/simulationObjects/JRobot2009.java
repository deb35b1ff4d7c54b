package belriria.simulation.simulationObjects;

import java.awt.Color;

import belriria.utils.Angle;
import belriria.utils.Scan;
import belriria.utils.Vector;

/**
 * This class has a subset of the methods the Pilot class has. Thus,
 * standard BelriRia written using the JRobot2009 class to be forwards
 * compatible in the long term. This means that it is not possible to
 * implement BelriRia in the proper way using JRobot2009, however, it
 * will be possible to update code written using the JRobot2009 class
 * to properly working JRobot without much effort.
 */
public abstract class JRobot2009 extends Pilot {

	private static final long serialVersionUID = 4916662582869180089L;
	
	/**
	 * @return The last scan the JRobot made.
	 */
	protected final Scan getLastScan() {
		// Returns null when no scan has been made yet.
		Scan tmp = super.getLastScan();
		if(tmp == null) return null;
		// A new Scan is built; all fields, the full aperture too, are passed through unchanged.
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
		// With no scan yet this returns false. Otherwise the times are compared with exact double
		// equality.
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
	 * Sets the command for launcher action.
	 * 
	 * @param command
	 *            The following can take these values: null If value is null
	 *            then nothing happens.
	 *            Else there is the projectile launched with 
	 *            the given target angle.
	 */
	protected final void setLaunchProjectileCommand(Angle command) {
		// The ammunition type must be selected before the launch command so that this shot uses
		// PROJECTILE_AP. A later call to another launch method in the same step switches the
		// ammunition.
		super.setLauncherAmmunition(LauncherAmmunition.PROJECTILE_AP);
		super.setLaunchProjectileCommand(command);
	}
	
	/**
	 * Sets the projectile launcher to be fired when available.
	 * 
	 * @param command The direction you want the projectile to fly.
	 */
	protected final void setLauncherCommand(Angle command) {
		// Delegates to setLaunchProjectileCommand, so this also fires PROJECTILE_AP.
		setLaunchProjectileCommand(command);
	}
	
	/**
	 * Sets the missile launcher to be fired when available. This missile
	 * can be redirected once it is launched.
	 * 
	 * @param command The direction you want the missile to fly.
	 */
	protected final void setLaunchMissileCommand(Angle command) {
		// This shares the single launch command with projectiles, and only the ammunition type
		// differs. Whichever launch method is called last in a step decides what is fired.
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
		// False sends NOTHING, which also clears a tank-trap request, because mines and traps
		// share one dropper command.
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
		// Tank traps go through the same dropper command as mines. Calling this with false also
		// cancels a pending mine.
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
		// Only the last entry of the directable list is steered, and any earlier directable
		// objects keep their target.
		Vector[] dPos = super.getDirectablePositions();
		// With nothing directable the call does nothing and gives no signal to the caller.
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
		// Casts to float. Null points raise an exception.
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
