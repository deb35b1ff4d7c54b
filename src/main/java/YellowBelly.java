/*
 * Sweeps the whole circle until a scan reports a distance, then fans smaller scans around its own
 * orientation; limits of 0.1, 1.5 and 2.8 reload times on the age of the last hit decide whether
 * it fires, which sweep it uses and whether it backs away.
 */
import java.awt.Color;

import belriria.simulation.simulationObjects.JRobot2009;
import belriria.utils.Angle;
import belriria.utils.Scan;
import belriria.utils.Vector;

/**
 * Sweeps the arena until the enemy is found, then scans around its own
 * orientation, fires with a random spread at the last successful scan
 * direction, drops tank traps whenever possible and backs away from the enemy.
 */
public class YellowBelly extends JRobot2009 {

	private static final long serialVersionUID = -5364826721693293591L;

	private double SCANVALUE_MAX_AGE_SCAN;
	private double SCANVALUE_MAX_AGE_SHOOT;
	private double SCANVALUE_MAX_AGE_DRIVE;

	private int    SCAN_ROUNDABOUT_COUNT;
	private int    SCAN_DIRECTIONAL_COUNT;
	private int    scanState;
	private Angle  scanAperture;
	private Angle  scanDirection;
	private Scan   latestSuccessfulScan;
	private Vector minePos;

	private void collect() {
		// Any scan with a positive distance counts as a hit, whether or not it is from this frame.
		if(getLastScan().distanceToTarget > 0)
			latestSuccessfulScan = getLastScan();
	}

	private void scan() {
		if(isScanFromNow()) {
			if(getTime()-latestSuccessfulScan.timeOfScan > SCANVALUE_MAX_AGE_SCAN) {
				// Both modes share scanState, so this modulo brings it back into range after a
				// mode switch.
				scanState %= SCAN_ROUNDABOUT_COUNT;
				// Stale hit: with 8 sectors each is 45 degrees, and state 3 points to 135 degrees.
				scanAperture = new Angle(360, "d").mult(1.0/SCAN_ROUNDABOUT_COUNT);
				scanDirection = scanAperture.mult(scanState).normalize();
				setScanAperture(scanAperture);
				setScanDirection(scanDirection);
				scanState ++;
			} else {
				scanState %= SCAN_DIRECTIONAL_COUNT;
				// Recent hit: step through equal slices of LEFT, starting from the orientation
				// minus DOWN.
				scanAperture = LEFT.mult(1.0/SCAN_DIRECTIONAL_COUNT);
				scanDirection = this.getOrientation().sub(DOWN).add(scanAperture.mult(scanState)).normalize();
				setScanAperture(scanAperture);
				setScanDirection(scanDirection);
				scanState ++;
			}
		} else {
			setScanAperture(scanAperture);
			setScanDirection(scanDirection);
		}
	}

	private void shoot() {
		if (getTime()-latestSuccessfulScan.timeOfScan <= SCANVALUE_MAX_AGE_SHOOT) {
			Angle shootDir = latestSuccessfulScan.scanDirection;
			Angle random = scanAperture.mult(Math.random() - 0.5);
			shootDir = shootDir.add(random);
			setLaunchProjectileCommand(shootDir);
		}
		if (getTime()>=getTimeOfDropperReloaded()) {
			setDropTankTrapCommand(true);
			minePos=getPosition();
			Vector[] lines=new Vector[2];
			lines[0]=getPosition();
			lines[1]=minePos;
			setDebugLines(lines);
		}
	}

	private void drive() {
		// Past 2.8 reload times without a hit it cruises forward; otherwise it steers along the
		// hit direction at speed -1.
		if(getTime()-latestSuccessfulScan.timeOfScan > SCANVALUE_MAX_AGE_DRIVE)
			setAutopilot(getOrientation(), 1);
		else
			setAutopilot(latestSuccessfulScan.scanDirection, -1);
	}

	@Override
	protected void actions() {
		calibrate();
		collect();
		scan();
		shoot();
		drive();
	}

	private void calibrate() {
		// A 45-degree maximum aperture gives 8 sectors; 90 degrees gives 4, raised to 6.
		SCAN_ROUNDABOUT_COUNT  = Math.max(6,(int)Math.ceil(360.0/getMaxScanAperture().getValueAsDegrees()));
		// Reload 1.0 and scan interval 0.3 give 1 + 3.33, truncated to 4 slices.
		SCAN_DIRECTIONAL_COUNT = (int)(1+getProjectileReloadTime()/getScanInterval());
		SCANVALUE_MAX_AGE_SHOOT = 0.10*getProjectileReloadTime();
		SCANVALUE_MAX_AGE_SCAN = 1.5*getProjectileReloadTime();
		SCANVALUE_MAX_AGE_DRIVE = 2.8*getProjectileReloadTime();
	}

	@Override
	protected void init() {
		setNameColor(new Color(1.0f,1.0f,0.0f));
		setAutopilot(getOrientation(), 1);
		scanDirection = UP;
		scanAperture = getMaxScanAperture();
		setScanAperture(scanAperture);
		setScanDirection(scanDirection);
		// Placeholder so the age checks never read a null scan before the first hit.
		latestSuccessfulScan = new Scan( scanDirection, scanAperture,
										 0, getPosition(), -Double.MAX_VALUE);
	}

}
