/*
 * Sweeps the arena in equal sectors, one per fresh scan, and keeps the sector of the last scan
 * that found something plus the orientation at that moment; it fires there, shifted by its turn
 * since, and steers 40 degrees beside it.
 */
import java.awt.Color;

import belriria.simulation.simulationObjects.JRobot2007;
import belriria.utils.Angle;

/**
 * Sweeps the arena with the maximum scan aperture, fires at the direction of
 * the last successful scan and circles around it.
 */
public class TurnaboutBore extends JRobot2007 {
  private Angle scanAperture;
  private Angle scanDirection;
  private Angle latestSuccessfulScan;
  private Angle latestSuccessfulScanOrienation;

  private int			scanState;
  private int 		scan_ROUNDABOUT_COUNT;

  private static final Angle rotateOffset = new Angle(40, "d");

  private void collect() {
    if(isScanFromNow() && getLastScanResult() != 0.0f) {
      latestSuccessfulScan = scanDirection;
      latestSuccessfulScanOrienation = getOrientation();
    }
  }

  private void scan() {
    if (isScanFromNow()){
      scanState ++;
      scanState %= scan_ROUNDABOUT_COUNT;
      scanAperture = getMaxScanAperture();
      // States 0 to count-1 cover the full circle; with 6 sectors, state 2 aims at 120 degrees.
      scanDirection = new Angle(360.0f, "Degrees").mult((double) scanState / scan_ROUNDABOUT_COUNT);
      setScanAperture(scanAperture);
      setScanDirection(scanDirection);
    } else {
      setScanAperture(scanAperture);
      setScanDirection(scanDirection);
    }
  }

  private void shoot() {
    setLaunchProjectileCommand(latestSuccessfulScan.add(getOrientation().sub(latestSuccessfulScanOrienation)));
  }

  private void drive() {
    setAutopilot(latestSuccessfulScan.add(rotateOffset), 1);
  }


  @Override
  protected void actions() {
    // Must run before scan: the count starts at 0, and the modulo there would throw.
    calibrate();
    collect();
    scan();
    shoot();
    drive();
  }

  @Override
  protected void init() {
    setNameColor(new Color(0.0f, 0.0f, 0.0f));
    setAutopilot(getOrientation(), 1);
    scanAperture = getMaxScanAperture();
    scanDirection = getOrientation();
    setScanAperture(scanAperture);
    setScanDirection(scanDirection);
    // Gives shoot and drive a direction before the first hit.
    latestSuccessfulScan = RIGHT;
    latestSuccessfulScanOrienation = RIGHT;
  }

  private void calibrate() {
    // A 60-degree maximum aperture gives 6 sectors; a 120-degree one gives 3, raised to 4.
    scan_ROUNDABOUT_COUNT = Math.max(4, (int) Math.ceil(360 / getMaxScanAperture().getValueAsDegrees()));
  }

}
