package belriria.simulation.simulationObjects;

import java.awt.Color;

import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * Base class for pilots that, unlike JRobot, can read the scan time and the scan interval
 * directly.
 */
public abstract class JRobot2007 extends Pilot {
	private static final long serialVersionUID = 6463504321943911067L;
	
	protected final boolean isScanFromNow(){
		// If getLastScan() returns null, this answers false instead of dereferencing it.
		if ( super.getLastScan() == null) return false;		
		// Exact == on doubles: true only when the scan was stamped with exactly the current
		// simulation time.
		if ( super.getTime() == super.getLastScan().timeOfScan) return true;		
		return false;		
	}

	/**
	 * Static, so it can be called without an instance.
	 */
	protected final static double getMaxArenaDiameter(){
		return Pilot.getMaxArenaDiameter();
	}
	
	// Access to global constants 
	/**
	 * Returns the maximal scan aperture.
	 * @return Maximal scan aperture.
	 */
	final protected static Angle getMaxScanAperture(){
		return Pilot.getMaxScanAperture();
	}


	/**
	 * Returns the time that must elapse between two scans in seconds.
	 * @return The scan time interval.
	 */
	final protected static double getScanInterval(){
		return Pilot.getScanInterval();
	}
	/**
	 * Returns the reload time for launching a projectile.
	 * @return The reload time.
	 */
	final protected static double getReloadTime(){
		return Pilot.getReloadTime();
	}

	/**
	 * Returns the projectile speed.
	 * @return The projectile speed.
	 */
	final protected static double getProjectileSpeed(){
		return Pilot.getProjectileSpeed();
	}

	/**
	 * Retrieves the result from last scan.
	 *
     * @return measured distance if target is in range, else a negative value
	 * @see Scanner#distanceToTarget
	 */
	final protected double getLastScanResult(){
		// Precondition: a scan must exist. Unlike isScanFromNow(), a null from getLastScan() is
		// not checked and throws NullPointerException.
		return super.getLastScan().distanceToTarget;
	}

	final protected double getTimeOfLastScan(){
		// Same precondition as getLastScanResult(). Comparing this value with the current time is
		// what isScanFromNow() does.
		return super.getLastScan().timeOfScan;
	}

	/**
	 * Returns the position vector of the Pilot.
	 * The system of co-ordinates used is defined at {@link Vector}.
	 * @return The Pilot's position vector. 
*/
	final protected Vector getPosition(){
		return super.getPosition();
	}

	/**
	 * Returns the orientation of the Pilot.
	 * @return The orientation.
	 */
	final protected Angle getOrientation(){
		return super.getOrientation();
	}
	
	/**
	 * Returns the velocity vector of the Pilot.
	 * The system of co-ordinates used is defined at {@link Vector}.
	 * @return The Pilot's velocity vector.
	 */
	final protected Vector getVelocity(){
		return super.getVelocity();
	}

	/**
	 * Returns the maximum velocity a Pilot can drive forwards.
	 * @return The maximum forward velocity.
	 */
	final protected static double getMaxForwardVelocity(){
		return Pilot.getMaxForwardVelocity();
	}

	/**
	 * Returns the maximum velocity a Pilot can drive backwards.
	 * @return The maximum backward velocity.
	 */
	final protected static double getMaxBackwardVelocity(){
		return Pilot.getMaxBackwardVelocity();
	}
	
	/**
	 * Returns the time in the simulation when the Pilot last started launching a Projectile. 
	 * If the Pilot has not launched a Projectile yet, this method returns a negative value.
	 * @return The time of last shot.
	 */
	final protected double getTimeOfLastShot(){
		// Reload deadline minus PROJECTILE_RELOADTIME. Reload done at t = 10 with reload time r
		// gives a shot at 10 − r.
		return super.getTimeOfLauncherReloaded()-Constants.PROJECTILE_RELOADTIME;	
	}

	
	/**
	 * Public and final, so other code can read health and subclasses cannot override it.
	 */
	final public double getHealth(){
		return super.getHealth();
	}

	// MISC SETTERS

	final protected void setScanAperture(Angle aperture){
		super.setScanAperture(aperture);
	}

	
	final protected void setScanDirection(Angle scanDirection){
		super.setScanDirection(scanDirection);
	}

	final protected void setAutopilot(Angle direction, double speed){
		super.setAutopilot(direction, speed);
	}
	
	final protected void setLaunchProjectileCommand(Angle command){
		super.setLaunchProjectileCommand(command);		
	}
	
	final protected void setDropMineCommand(boolean isToBeLayed){
		// Passing false sends DropperCommand.NOTHING and clears any pending drop.
		if (isToBeLayed)	super.setDropMineCommand(DropperCommand.MINE);
		else				super.setDropMineCommand(DropperCommand.NOTHING);
	}

	final protected void setDebugText(final String text) {
		super.setDebugText(text);
	}

	/**
	 * Set Points for a Debug-Line to drawn to screen.
	 * 
	 * @param points Vector-Array of Points to be connected by a line to be drawn to screen.
	 */
	final protected void setDebugLines(Vector[] points) {		
		super.setDebugLines(points);
	}

	/**
	 * Appends a Debug-Line starting in p1 ending in p2 to the debugLineList which is later drawn to screen. 
	 * If debugMode is not set, only Lines set within the current pilotAction are drawn!
	 * 
	 * Put addDebugLine call into the loop() method or any other method which is called by it!
	 * 
	 * @param p1 vector start
	 * @param p2 vector end
	 */
	final protected void addDebugLine(Vector p1,Vector p2){
		// Goes through this class's float overload rather than calling super directly; the values
		// are narrowed to float first.
		addDebugLine((float) p1.getX(), (float) p1.getY(), (float) p2.getX(), (float) p2.getY());
	}
	
	/**
	 * Appends a red crosshair at a position affixed to the pilot to the debugCrosshair list which is later drawn to screen.
	 * If debugMode is not set, only Lines set within the current pilotAction are drawn!
	 * 
	 * Warning: all clients must use this R-relative coordinate system !
	 * 
	 * @param position Position of crosshair center encoded in Robot's view (R-relative)
	 */
	final protected void addDebugCrosshair(final Vector position){
		super.addDebugCrosshair(position);
	}
	
	/**
	 * Appends a red Debug-Arrow from arrowStart to arrowPoint to the debugArrowList. 
	 * Is later drawn to screen in display() method.
	 * 
	 * If debugMode is not set, only Lines set within the current pilotAction are drawn!
	 * 
	 * Put addDebugArrow call into the loop() method or any other method which is called by it!
	 * 
	 * @param start vector start
	 * @param end vector end/tip of head
	 */
	final protected void addDebugArrow(final Vector start, final Vector end){
		super.addDebugArrow(start, end);
	}
	
	/**
	 * Appends a red Debug-Line to the debugLineList which is later drawn to screen. 
	 * If debugMode is not set, only Lines set within the current pilotAction are drawn!
	 * 
	 * Put addDebugLine call into the loop() method or any other method which is called by it!
	 * 
	 * @param x1 , y1 coordinates of line start 
	 * @param x2 , y2 coordinates of line end
	 * @see addDebugArrow for an alternative
	 * @note Before using this call , take a look at the debugArrows ;)
	 */
	final protected void addDebugLine(float x1, float y1, float x2, float y2){
		super.addDebugLine(x1, y1, x2, y2);
	}
	
	/**
	 * Update of the pilots name color. Shots keep their values until
	 * they have expired.
	 * @param newNameColor color of label above pilot
	 */
	final protected void setNameColor(Color newNameColor) {
		super.setNameColor(newNameColor);
	}
	
	final protected void setTurretColor(Color newColor) {
		super.setTurretColor(newColor);
	}
	
	/**
	 * Update of the pilots body color. Shots keep their values until
	 * they have expired.
	 * @param newColor color of pilot body
	 */
	final protected void setBodyColor(Color newColor) {		
		super.setBodyColor(newColor);		
	}

	
}
