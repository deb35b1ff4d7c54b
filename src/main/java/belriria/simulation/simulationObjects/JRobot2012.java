package belriria.simulation.simulationObjects;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import belriria.utils.Angle;
import belriria.utils.Scan;
import belriria.utils.Vector;

/**
 * this is the container file for the pre-made JRobot2012 methods and abstract class.
 *
 */
public abstract class JRobot2012 extends Pilot {

	/**
	 * prints every parameterless static method of this class together with its
	 * return value and returns the printed text
	 */
	private static final String printConstants() {
		// Lists each static no-argument method declared here with its result. getDeclaredMethods
		// returns them in no particular order, so the printed order can differ between runs.
		StringBuilder str = new StringBuilder();
		str.append("Konstanten f\u00fcr ");
		str.append(JRobot2012.class.getSimpleName());
		str.append("\n");
		for (Method method : JRobot2012.class.getDeclaredMethods()) {
			// Skipping this method stops it from invoking itself. Any other static method whose
			// name contains the same text is skipped too.
			if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 0
					&& !method.getName().contains("printConstants")) {
				str.append(method.getName());
				str.append("() == ");
				try {
					// The earlier accessibility flag is saved and put back in the finally block,
					// so the change lasts for one invoke only.
					boolean isAccessible = method.isAccessible();
					try {
						method.setAccessible(true);
						str.append(method.invoke(null));
					} finally {
						method.setAccessible(isAccessible);
					}
				} catch (IllegalArgumentException e) {
					// A failure is written in place of the value, and the loop goes on with the
					// next method.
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
	 * Runs once, when this class is initialised. Pilot is always initialised before its subclass,
	 * so the delegating getters already see Pilot's values here.
	 */
	@SuppressWarnings("unused")
	protected static final String constants = printConstants(); // this gets ececuted only once, at class creation

	/**
	 * @return the robots energy production
	 */
	protected static final double getEnergyProduction() {
		return 0.012;
	}

	/**
	 * @return the engines energy consumption
	 */
	protected static final double getEnergyConsumptionEngine() {
		return 0.00216;
	}

	protected static final double getEnergyConsumptionBooster() {
		return 0.036;
	}

	protected static final double getEnergyConsumptionScanner() {
		return Constants.SCAN_ENERGY_COMSUMPTION;
	}

	protected static final double getEnergyConsumptionRocket() {
		return Constants.ROCKET_ENERGY_COMSUMPTION;
	}

	protected static final double getEnergyConsumptionRocketRedirection() {
		return Constants.ROCKET_REDIRECTION_ENERGY_COMSUMPTION;
	}

	protected static final double getMaxArenaDiameter() {
		// The Pilot qualifier is needed because this static method hides Pilot's method of the
		// same name. An unqualified call would resolve to this method and recurse without end.
		return Pilot.getMaxArenaDiameter();
	}

	/**
	 * @return the number of frames per second
	 */
	protected static final int getFramesPerSecond() {
		// 25 frames per second gives 40 ms per frame.
		return Constants.FRAMES_PER_SECOND;
	}

	/**
	 * @return the maximum scan aperture
	 */
	protected static final Angle getMaxScanAperture() {
		return Pilot.getMaxScanAperture();
	}

	/**
	 * @return the maximum range til which the robot can detect rockets
	 */
	protected static final double getProximityScannerProjectileRange() {
		return Constants.PANZER_PROXIMITY_SCANNER_LAUNCHABLE_RANGE;
	}

	/**
	 * @return the maximum rocket velocity
	 */
	protected static final double getMaxVelocityRocket() {
		return Pilot.getRocketSpeedMax();
	}

	/**
	 * @return the absolute value of the maximum forward speed
	 */
	protected static final double getMaxForwardVelocity() {
		return Pilot.getMaxForwardVelocity();
	}

	/**
	 * @return the absolute value of the maximum backward speed
	 */
	protected static final double getMaxBackwardVelocity() {
		return Pilot.getMaxBackwardVelocity();
	}

	/**
	 * @return the velocity driven whilst booster is active
	 */
	protected static final double getMaxForwardVelocityWithBooster() {
		return Constants.PANZER_MAX_SPEED_FORWARD_BOOSTING;
	}

	/**
	 * @return the rocket damage when hit from front
	 */
	protected static final double getRocketDamageFront() {
		// Damage rises toward the rear: 0.14 front, 0.19 side, 0.31 rear. A rear hit does more
		// than twice the damage of a front hit.
		return Constants.ROCKET_DAMAGE_FRONT;
	}

	/**
	 * @return the rocket damage when hit from side
	 */
	protected static final double getRocketDamageSide() {
		return Constants.ROCKET_DAMAGE_SIDE;
	}

	/**
	 * @return the rocket damage when hit from back
	 */
	protected static final double getRocketDamageRear() {
		return Constants.ROCKET_DAMAGE_REAR;
	}

	/**
	 * @return if there is a scan available form this time tick
	 */
	protected final boolean isScanFromNow() {
		// With no scan yet, this returns false instead of dereferencing null.
		if (super.getLastScan() == null) {
			return false;
		}
		// True only for a scan taken in the current tick. An older scan is still returned by
		// getLastScan but gives false here.
		if (super.getTime() == super.getLastScan().timeOfScan) {
			return true;
		}
		return false;
	}

	/**
	 * @return the last recorded scan
	 */
	@Override
	protected final Scan getLastScan() {
		// Final, so robot subclasses cannot replace the simulation's accessors. The same holds for
		// every final override below.
		return super.getLastScan();
	}

	/**
	 * @return the launchable position reported by the proximity scanner
	 */
	@Override
	protected final Vector getProximityScanLaunchable() {
		return super.getProximityScanLaunchable();
	}

	/**
	 * @return the positions of the directable launchables
	 */
	@Override
	protected final Vector[] getDirectablePositions() {
		return super.getDirectablePositions();
	}

	/**
	 * @return the bearing of the indicated rocket
	 */
	protected final Angle getRocketTargetBearing(int idx) {
		// This is not an override. It exposes getRocketBearingTarget under this name.
		return super.getRocketBearingTarget(idx);
	}

	/**
	 * @return the absolute position of the controlled robot
	 */
	@Override
	protected final Vector getPosition() {
		return super.getPosition();
	}

	/**
	 * @return the orientation of the controlled robot
	 */
	@Override
	protected final Angle getOrientation() {
		return super.getOrientation();
	}

	/**
	 * @return the velocity vector of the controlled robot
	 */
	@Override
	protected final Vector getVelocity() {
		return super.getVelocity();
	}

	/**
	 * sets the scans opening angle
	 */
	@Override
	protected final void setScanAperture(Angle aperture) {
		super.setScanAperture(aperture);
	}

	/**
	 * sets the direction the scanner points towards
	 */
	@Override
	protected final void setScanDirection(Angle scanDirection) {
		super.setScanDirection(scanDirection);
	}

	/**
	 * sets the robot into an autopilot mode with given speed and direction
	 */
	@Override
	protected final void setAutopilot(Angle direction, double speed) {
		super.setAutopilot(direction, speed);
	}

	/**
	 * boosts the speed up to heigher max speed then the normal max speed
	 */
	@Override
	protected final void setBoost() {
		super.setBoost();
	}

	/**
	 * causes the launcher to launch a new rocket heading in the indicated
	 * direction
	 */
	protected final void setLaunchRocket(Angle command) {
		// Every launch made through this method uses ROCKET_AP, and the caller has no argument to
		// pick another ammunition.
		super.setLauncherAmmunition(LauncherAmmunition.ROCKET_AP);// selects the rocket ammunition before launching
		super.setLaunchProjectileCommand(command);
	}

	/**
	 * set the direction of the given rocket
	 */
	@Override
	protected final void setRocketHeading(int directableNumber, Angle targetBearing) {
		super.setRocketHeading(directableNumber, targetBearing);
	}

	/**
	 * dev tool: adds a line between the two specified points
	 */
	@Override
	protected final void addDebugLine(Vector p1, Vector p2) {
		super.addDebugLine(p1, p2);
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

}
