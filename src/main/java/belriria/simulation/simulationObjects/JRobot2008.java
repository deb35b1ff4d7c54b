package belriria.simulation.simulationObjects;

import java.awt.Color;

import belriria.utils.Angle;
import belriria.utils.Scan;
import belriria.utils.Vector;

/**
 * This class has a subset of the methods the Pilot class has. Thus,
 * standard BelriRia written using the JRobot2008 class to be forwards
 * compatible in the long term. This means that it is not possible to
 * implement BelriRia in the proper way using JRobot2008, however, it
 * will be possible to update code written using the JRobot2008 class
 * to properly working JRobot without much effort.
 */
public abstract class JRobot2008 extends Pilot {

	private static final long serialVersionUID = -5269507620693035656L;

	/**
	 * @return The last scan the JRobot made.
	 */
	protected final Scan getLastScan() { return super.getLastScan(); }
	
	/**
	 * @return The time of the most recent technical dropper shot.
	 */
	protected final double getTimeOfLastMine() {
		// Derived as reload-complete time minus the fixed mine reload time. For example, if the
		// dropper is ready again at 12.0 and Constants.MINE_RELOADTIME were 2.0, this returns
		// 10.0. The result only reflects a real drop if the dropper was last reloaded because of a
		// mine.
		return super.getTimeOfDropperReloaded() - Constants.MINE_RELOADTIME;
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
	 * @return the time to reload the dropper.
	 */
	protected static final double getDropperReloadTime() {
		// The dropper is exposed here under its 2008 name, but the value is the mine reload time
		// from Pilot.
		return Pilot.getMineReloadTime();
	}
	
	/**
	 * @return the time to reload the launcher.
	 */
	protected static final double getLauncherReloadTime() {
		// The launcher reload time is the Pilot projectile reload time.
		return Pilot.getReloadTime();
	}
	
	/**
	 * @return the speed of projectiles.
	 */
	protected static final double getProjectileSpeed() {
		return Pilot.getProjectileSpeed();
	}
	
	/**
	 * @return Whether or not the last scan this JRobot made was from
	 * 	this momement.
	 */
	protected final boolean isScanFromNow() {
		// Before the first scan there is no Scan object, so this answers false instead of
		// dereferencing null.
		if(super.getLastScan() == null) return false;
		// This uses exact double equality, so it is true only when the scan was stamped with the
		// very same time value the simulation reports now.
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
	 * @return last time of a launcher projectile.
	 */
	protected final double getTimeOfLastShot() {
		// Same derivation as getTimeOfLastMine, using the projectile reload time. For example,
		// ready at 5.0 with a reload time of 1.0 gives a last shot at 4.0.
		return super.getTimeOfLauncherReloaded() - Constants.PROJECTILE_RELOADTIME;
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
	 * Sets the angle to shoot a launcher projectile.
	 * 
	 * @param command
	 *            The following can take these values: null If value is null
	 *            then nothing happens.
	 *            Else there is the projectile launched with 
	 *            the given target angle.
	 */
	protected final void setLaunchProjectileCommand(Angle command) {
		super.setLaunchProjectileCommand(command);
	}

	/**
	 * Programs the JRobot to drop a mine (if it can) if indicated.
	 *
	 * @param isToBeLayed
	 *            Indicates if a mine should be dropped or not.
	 */
	protected final void setDropMineCommand(boolean isToBeLayed) {
		// Passing false sends NOTHING to the dropper, so it withdraws any drop command set earlier
		// in the step.
		if(isToBeLayed)
			super.setDropMineCommand(DropperCommand.MINE);
		else
			super.setDropMineCommand(DropperCommand.NOTHING);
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
		// Coordinates are narrowed to float for the debug layer. Null points throw before anything
		// is added.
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
