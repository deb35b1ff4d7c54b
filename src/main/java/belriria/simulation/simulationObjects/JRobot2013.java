package belriria.simulation.simulationObjects;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import belriria.utils.Angle;
import belriria.utils.Scan;
import belriria.utils.Vector;

/**
 * this is the container file for the pre-made JRobot2013 methods and abstract class.
 *
 */
public abstract class JRobot2013 extends Pilot {

	private static final long serialVersionUID = 4485514585092103453L;


	/**
	 * prints every parameterless static method of this class together with its
	 * return value and returns the printed text
	 */
	private static final String printConstants() {
		// Lists each static no-argument method declared here with its result. The order from
		// getDeclaredMethods is unspecified.
		StringBuilder str = new StringBuilder();
		str.append("Konstanten f\u00fcr ");
		str.append(JRobot2013.class.getSimpleName());
		str.append("\n");
		for (Method method : JRobot2013.class.getDeclaredMethods()) {
			// Excluding this method stops it from invoking itself. Any other static method whose
			// name contains the same text is also left out.
			if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 0
					&& !method.getName().contains("printConstants")) {
				str.append(method.getName());
				str.append("() == ");
				try {
					// The previous accessibility flag is put back in finally, so the change never
					// outlives one invoke.
					boolean isAccessible = method.isAccessible();
					try {
						method.setAccessible(true);
						str.append(method.invoke(null));
					} finally {
						method.setAccessible(isAccessible);
					}
				} catch (IllegalArgumentException e) {
					// A failure is written in place of the value, and the remaining methods are
					// still listed.
					str.append("IllegalArgument");
				} catch (IllegalAccessException e) {
					str.append("IllegalAccess");
				} catch (InvocationTargetException e) {
					str.append("IllegalInvocationTarget");
				}
				str.append("\n");
			}
		}
		System.out.print(str);
		return str.toString();
	}

	/**
	 * Runs once, at class initialisation, after Pilot has been initialised.
	 */
	@SuppressWarnings("unused")
	protected static final String constants = printConstants(); //this gets ececuted only once, at class creation

	/**
	 * @return the energy produced per frame
	 */
	protected static final double getEnergyProductionPerFrame() {
		// 0.012 per frame × 25 frames = 0.3 per second. That matches
		// getEnergyConsumptionProjectile(), so one second of production covers one shot.
		return 0.012;
	}

	/**
	 * @return the energy consumption of the robots engine as a constant.
	 */
	protected static final double getEnergyConsumptionEngine() {
		return 0.00216;
	}

	/**
	 *
	 * @return the energy consumption of the robots scanner as a constant.
	 */
	protected static final double getEnergyConsumptionScanner() {
		return Constants.SCAN_ENERGY_COMSUMPTION;
	}

	/**
	 * 
	 * @return the energy cost of shooting a projectile
	 */
	protected static final double getEnergyConsumptionProjectile() {
		return Constants.PROJECTILE_ENERGY_COMSUMPTION;
	}

	/**
	 * 
	 * @return the maximum diameter of the arena as a constant.
	 */
	protected static final double getMaxArenaDiameter() {
		// Qualified with Pilot because this static method hides Pilot's. Unqualified, the call
		// would recurse into itself.
		return Pilot.getMaxArenaDiameter();
	}

	/**
	 * @return the amount of game frames simulated every second as a constant.
	 */
	protected static final int getFramesPerSecond() {
		// 25 frames per second gives 40 ms per frame.
		return Constants.FRAMES_PER_SECOND;
	}


	/**
	 * 
	 * @return the speed of projectiles as a constant. 
	 */

	protected static final double getProjectileSpeed() {
		return Pilot.getProjectileSpeed();
	}

	/**
	 * @return The maximum value to which the scan aperture can be set up. (E.g. if scan aperture is set to x degrees, the measurement covers a total range of x degrees.)
	 */

	protected static final Angle getMaxScanAperture() {
		return Pilot.getMaxScanAperture();
	}


	/**
	 *
	 * @return Maximum forward velocity. Typical use case: accelerate: if (getVelocity().getLength() < getMaxforwardVelocity())...
	 */
	protected static final double getMaxForwardVelocity() {
		return Pilot.getMaxForwardVelocity();
	}

	/**
	 *
	 * @return Maximum backward velocity.
	 */
	protected static final double getMaxBackwardVelocity() {
		return Pilot.getMaxBackwardVelocity();
	}


	/**
	 * @return the health of the controlled robot
	 */
	@Override
	public final double getHealth() {
		// Public, while the other accessors stay protected. Final, so a robot cannot alter its
		// reported health.
		return super.getHealth();
	}

	/**
	 * 
	 * @return whether the last scan was taken in the current frame.
	 */
	protected final boolean isScanFromNow() {
		// With no scan yet, this returns false.
		if (super.getLastScan() == null) {
			return false;
		}
		// True only for a scan whose timeOfScan equals the current time. Older scans give false.
		if (super.getTime() == super.getLastScan().timeOfScan) {
			return true;
		}
		return false;
	}

	/**
	 * @return the latest completed scan.
	 */
	@Override
	protected final Scan getLastScan() {
		return super.getLastScan();
	}


	/**
	 * 
	 * @return the absolute location of the controlled robot.
	 */

	@Override
	protected final Vector getPosition() {
		return super.getPosition();
	}

	/**
	 *
	 * @return the orientation of the controlled robot
	 */
	@Override
	protected final Angle getOrientation() {
		return super.getOrientation();
	}

	/**
	 * 
	 * @return the velocity of the controlled robot
	 */
	@Override
	protected final Vector getVelocity() {
		return super.getVelocity();
	}

	/**
	 *	sets the opening angle of the robots scanner
	 *
	 * @param aperture 
	 */
	@Override
	protected final void setScanAperture(Angle aperture) {
		super.setScanAperture(aperture);
	}

	/**
	 * tells the simulations scanner to change his looking direction
	 * 
	 * @param scanDirection 
	 */
	@Override
	protected final void setScanDirection(Angle scanDirection) {
		super.setScanDirection(scanDirection);
	}

	/**
	 * Launches an armor piercing projectile in the given direction.
	 * 
	 * @param command 
	 */
	@Override
	protected final void setLaunchProjectileCommand(Angle command) {
		// Final, so every robot launch through this method selects PROJECTILE_AP before firing.
		super.setLauncherAmmunition(LauncherAmmunition.PROJECTILE_AP);//selects the projectile ammunition before launching
		super.setLaunchProjectileCommand(command);
	}

	/**
	 * sets the robot into an autopilot mode with given speed and direction
	 * 
	 * @param direction 
	 * @param speed
	 */
	@Override
	protected final void setAutopilot(Angle direction, double speed) {
		super.setAutopilot(direction, speed);
	}

	/**
	 * dev tool: adds a line between the two specified points
	 */
	@Override
	protected final void addDebugLine(Vector p1, Vector p2) {
		super.addDebugLine(p1, p2);
	}

	/**
	 * dev tool: writes information to the screen
	 */
	@Override
	protected final void setDebugText(String text) {
		super.setDebugText(text);
	}

	/**
	 * dev tool: adds a cross to the indicated position
	 */
	@Override
	protected final void addDebugCrosshair(Vector position) {
		super.addDebugCrosshair(position);
	}

	/**
	 * dev tool: adds an arrow between the two specified points
	 */
	@Override
	protected final void addDebugArrow(Vector start, Vector end) {
		super.addDebugArrow(start, end);
	}

	/**
	 * set the color of the name tag to be displayed in game.
	 */
	@Override
	protected final void setNameColor(Color newNameColor) {
		super.setNameColor(newNameColor);
	}

	/**
	 * set the turret color to be displayed in game.
	 */
	@Override
	protected final void setTurretColor(Color newColor) {
		super.setTurretColor(newColor);
	}

	/**
	 * set the body color to be displayed in game.
	 */
	@Override
	protected final void setBodyColor(Color newColor) {
		super.setBodyColor(newColor);
	}

	/**
	 * Redeclared abstract so each concrete robot must implement actions().
	 */
	@Override
	protected abstract void actions();


}
