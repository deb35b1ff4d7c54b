package belriria.simulation.simulationObjects;

import java.awt.Color;

import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * The class every student has to inherit from to build its own pilot.
 */
public abstract class JRobot extends Pilot {
	/**
	 * Fixed so serialized instances stay readable after changes to this class.
	 */
	private static final long serialVersionUID = -2357242728016864638L;
	
	// PUBLIC COMMANDS

	protected final Angle right() {
		// Returns the inherited RIGHT object itself; every caller gets the same instance.
		return RIGHT;
	}
	
	protected final Angle down() {
		return DOWN;
	}
	
	protected final Angle left() {
		return LEFT;
	}
	
	protected final Angle up() {
		return UP;
	}
	
	/**
	 * Returns Cartesian coordinates of arena's extents. Zero is the center of the arena. The LENGTH of the returned vector is the radius. 
	 * The ANGLE of the returned vector can be ignored.
	 * 
	 * @return		size of arena
	 */
	protected final Vector getArenaSize() {
		// Only the length, half the diameter, carries information; the direction is fixed at 45 degrees.
		return new Vector(new Angle(45,"d"),super.getMaxArenaDiameter() / 2);
	}
	
	/**
	 * Command to set cannon turning
	 * @param command Offset-Vector which encodes the absolute turning bearing & of the cannon 
	 */
	final protected void setCannonCommand(Vector command) {
		// Only the direction of command is passed on; its length is dropped.
		super.setLaunchProjectileCommand(command.getAngle());
	}
	
	protected final boolean hasBumped() {
		// Always false, whatever collisions have occurred.
		return false;
	}
	
	/**
	 * Appends a red Crosshair to the debugCrosshairs list, affixed to the map (Not the Pilot!). 
	 * Is later drawn to screen in display() method.
	 * 
	 * CAREFUL: all clients must use this MapCoordinate system !
	 * 
	 * @param position Position of crosshair center encoded in Robot's map-relative view (x,y).
	 */
	final protected void setDebugCrosshairAbsolute(Vector position){
		// Forwards position unchanged to the same call that addDebugCrosshair() uses.
		super.addDebugCrosshair(position);
	}
	
	/**
	 * Appends a red Debug-Arrow from arrowStart to arrowPoint to the debugArrowList. 
	 * Is later drawn to screen in display() method (and is affixed to Pilot!).
	 * 
	 * Put setDebugArrow call into the loop() method
	 * 
	 * @param start X0 coordinate of arrow start
	 * @param end X1 coordinate of arrow end/tip of head
	 */
	final protected void setDebugArrow(Vector start, Vector end){
		// Forwards to the same call as addDebugArrow().
		super.addDebugArrow(start, end);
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
	 * Returns the reload time for launching a bullet.
	 * @return The reload time.
	 */
	final protected static double getReloadTime(){
		return Pilot.getReloadTime();
	}

	/**
	 * Returns the bullet speed.
	 * @return The bullet speed.
	 */
	final protected static double getProjectileSpeed(){
		return Pilot.getProjectileSpeed();
	}

	/**
	 * Checks whether distance measured in last scan is valid.
	 * @return true, if scanner updated range measurement while scan (and not i.e. while recharging), else false
	 */
	final protected boolean isScannerUpdated(){
		//Warning: this very simple implementation
		// uses the assumption, that every pilot has same start-zero timeOfScan!
		if ( super.getTime() == super.getLastScan().timeOfScan) return true;
		// A scan time other than exactly the current time, compared with ==, means the stored
		// distance comes from an earlier scan.
		return false;
	}

	/**
	 * Retrieves the result from last scan.
	 * Please use <code>isScannerUpdated()</code> before calling this!
	 *
     * @return measured distance if target is in range, else a negative value (or zero before first scan occured),
     * 	returns value only if scanner updated range meassurement (not while loading)
	 * @see Scanner#distanceToTarget
	 */
	final protected double getLastScanResult(){
		// Returns the stored distance even when it is stale; only isScannerUpdated() tells the two
		// apart.
		return super.getLastScan().distanceToTarget;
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
		// Derived from the reload deadline. With reload done at t = 10 and reload time r, the shot
		// was at 10 − r. This always subtracts PROJECTILE_RELOADTIME.
		return super.getTimeOfLauncherReloaded()-Constants.PROJECTILE_RELOADTIME;	
	}

	
	/**
	 * Public and final, unlike the other accessors, so code outside the pilot can read health and
	 * subclasses cannot change it.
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
		// Passing false sends DropperCommand.NOTHING, clearing any pending drop. This wrapper
		// offers no way to request another dropper command.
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
		// Coordinates are narrowed to float before being passed on, so any precision beyond float
		// is lost.
		super.addDebugLine((float) p1.getX(), (float) p1.getY(), (float) p2.getX(), (float) p2.getY());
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
