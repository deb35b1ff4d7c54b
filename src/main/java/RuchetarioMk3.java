import java.awt.Color;
import java.util.Arrays;

import belriria.simulation.simulationObjects.JRobot2012;
import belriria.utils.Angle;
import belriria.utils.LinearPredictor;
import belriria.utils.Scan;
import belriria.utils.Vector;

/**
 * <em>Ruchetario Mk 3</em> tracks the enemy with a narrowing scan, keeps a
 * safe distance to it and launches guided rockets towards its predicted
 * position.
 */
public class RuchetarioMk3 extends JRobot2012 {

  private static final long serialVersionUID = 1L;

  // =====================================
  // = further properties =
  // =====================================

  /**
   * When our robot chases for the enemy, it keeps a "safe" distance to the
   * target, relative to the maximum arena diameter.
   */
  private static double DRIVE_DISTANCE_FACTOR = 0.7;

  /**
   * Basis for the fuzzy driving, see below.
   */
  private static double DRIVE_ALTERATION_PERIOD = 9;

  /**
   * Amplitude of the periodic offset around the robots safe position relative
   * to the enemy position.
   */
  private static Vector DRIVE_ALTERATION_AMPLITUDE = new Vector(10, 60);

  // =====================================
  // = / further properties =
  // =====================================

  /**
   * A little enum for internal management
   */
  private enum ScanState {
    DUMB, TARGETTING
  }

  /** The current scan state */
  private ScanState scanState = ScanState.DUMB;

  /** The current scan aperture */
  private Angle scanAperture = getMaxScanAperture();

  /**
   * This is only used by the scanning routines, should be initialized to 0 but
   * be managed by the routines autonomously
   */
  private int scanHemisphere = 0;

  /**
   * The last scan where the target was located in, may be <code>null</code>
   */
  private Scan scan1st = null;
  /**
   * The second last scan where the target was located in, may be <code>null</code>
   */
  private Scan scan2nd = null;
  /**
   * The last rocket heading, is <code>null</code> until a rocket was aimed
   */
  private Angle rocketDir = null;

  /** Rocket positions of the previous frame */
  private Vector[] oldRocketPos = new Vector[0];
  private float     rocketStartTime = 0.0f;

  // =====================================
  // = brain stuff =
  // =====================================

  /**
   * Evaluates the latest scan and updates the scan state.
   */
  private void collect() {
    if (isScanFromNow()) {
      Scan scan = getLastScan();

      switch (scanState) {
        case DUMB:
          // in a dumb state it is possible to "sweep" the area to locate the
          // target
          if (scan.isTargetLocated()) {
            // A target within 15 units does not switch to targetting; it is remembered in
            // scan1st/scan2nd for shoot() and drive() while the sweep keeps turning.
            if (scan.distanceToTarget > 15) {
              // switch to smart mode with a narrowed scan
              scan1st = scan;
              scan2nd = null;
              scanState = ScanState.TARGETTING;
              // Lock on at half the maximum aperture so that the next scans narrow the cone around
              // the target that was just found.
              scanAperture = getMaxScanAperture().mult(0.5);
              scanHemisphere = 0;
            } else {
              // a close target is remembered while sweeping continues
              scan2nd = scan1st;
              scan1st = scan;
              scanHemisphere++;
            }
          } else {
            scanHemisphere++;
          }
          break;

        case TARGETTING:
          // in a smart state it is possible to track the target, but also to
          // lose it
          if (scan.isTargetLocated()) {
            // only good scans that locate the target are of interest

            scan2nd = scan1st;
            scan1st = scan;
            // Every hit halves the aperture again, e.g. 90° to 45° to 22.5°, so the cone keeps
            // narrowing until the target is lost.
            scanAperture = scanAperture.mult(0.5);
            scanHemisphere = 0;
          } else {
            // On a miss, hemisphere 0, 1 and 2 try one half, the other half, and then the last hit
            // direction (see scan()) before the cone is widened.
            if (scanHemisphere == 0) {
              scanHemisphere++;
            } else if (scanHemisphere == 1) {
              scanHemisphere++;
            } else {
              // Double the cone back only while it is at most 60% of the maximum; otherwise drop
              // the lock, forget both scans and sweep again at full aperture.
              if (scanAperture.getValueAsDegrees() <= getMaxScanAperture().getValueAsDegrees() * 0.6) {
                scanAperture = scanAperture.mult(2);
                scanHemisphere = 0;
              } else {
                scanAperture = getMaxScanAperture();
                scanState = ScanState.DUMB;
                scan1st = null;
                scan2nd = null;
                scanHemisphere = 0;
              }
            }
          }
          break;

        default:
          // Only two states exist, so this guards against new states that have no handling.
          throw new IllegalStateException("Unexpected scan state."); //$NON-NLS-1$
      }
    }
  }

  /**
   * Scans the status of the arena, ensuring best tracking of the enemy
   * movement
   */
  private void scan() {
    setScanAperture(scanAperture);
    switch (scanState) {
      case DUMB:
        // Keeps the sector index in range, e.g. a 100° aperture gives ceil(3.6) = 4 sectors at 0°,
        // 100°, 200° and 300°.
        scanHemisphere %= Math.ceil(360 / scanAperture.getValueAsDegrees());
        setScanDirection(scanAperture.mult(scanHemisphere));
        break;
      case TARGETTING:
        Angle targetAngle;
        if (scan2nd != null)
          targetAngle = LinearPredictor.predict(scan1st, scan2nd, getTime()).sub(getPosition()).getAngle();
        else
          targetAngle = scan1st.estimatedTargetPosition().sub(getPosition()).getAngle();
        if (scanHemisphere == 0) {
          // Hemispheres 0 and 1 aim half an aperture to either side of the estimated target, so
          // both halves of the narrowed cone get checked.
          setScanDirection(targetAngle.sub(scanAperture.mult(0.5)));
        } else if (scanHemisphere == 1) {
          setScanDirection(targetAngle.add(scanAperture.mult(0.5)));
        } else {
          setScanDirection(scan1st.scanDirection);
        }
        break;
      default:
        throw new IllegalStateException("Unexpected scan state."); //$NON-NLS-1$
    }
  }

  /**
   * Launches rockets and guides them towards the predicted target position.
   */
  private void shoot() {
    Vector[] rocketPos = getDirectablePositions();
    // Resizes the history to the current rocket count; new slots are null, which means no speed
    // estimate is available yet.
    oldRocketPos = Arrays.copyOf(oldRocketPos, rocketPos.length);
    if (scan1st != null) {
      if (scan2nd != null) {
        // launch if no rocket is present
        if (rocketPos.length == 0) {
          rocketDir = LinearPredictor.predict(scan1st, scan2nd, getTime()).sub(getPosition()).getAngle();
          setLaunchRocket(rocketDir);
          rocketStartTime = (float) getTime();
        }
        for (int rocketIdx = 0; rocketIdx < rocketPos.length; rocketIdx++) {
          // estimate the rocket speed from its last movement, mixed with the
          // maximum rocket velocity
          double rocketSpeed = 0.33 * getMaxVelocityRocket();
          if (oldRocketPos[rocketIdx] != null) {
            // The speed is displacement per frame times frames per second, blended 67/33 with the
            // maximum, e.g. 2 units at 30 fps with a maximum of 90 gives 0.67*60 + 0.33*90 = 69.9.
            rocketSpeed = 0.67 * rocketPos[rocketIdx].sub(oldRocketPos[rocketIdx]).getLength() * getFramesPerSecond() + 0.33 * getMaxVelocityRocket();
          }

          Vector extrapolatedTargetPos = LinearPredictor.predict(scan1st, scan2nd, getTime());
          addDebugArrow(scan1st.estimatedTargetPosition(), extrapolatedTargetPos);

          if (rocketDir == null) {
            rocketDir = extrapolatedTargetPos.sub(rocketPos[rocketIdx]).getAngle();
            setRocketHeading(rocketIdx, rocketDir);
          }
          else {
            // The flight time is estimated as distance / speed, so the prediction is where the
            // target will be when the rocket arrives.
            Vector extrapolatedHittingPos = LinearPredictor.predict(scan1st, scan2nd, getTime() + rocketPos[rocketIdx].distanceTo(extrapolatedTargetPos) / rocketSpeed);
            addDebugCrosshair(extrapolatedHittingPos);

            // This is the sideways offset of the hit point from the rocket's current line,
            // projected onto the perpendicular of rocketDir.
            double missDistance = Math.abs(extrapolatedHittingPos.sub(rocketPos[rocketIdx]).projection(rocketDir.getNextQuadrant()));

            // miss distance will be maximal if the missile is not pointing
            // towards the hitting position
            double angularDiff = extrapolatedHittingPos.sub(rocketPos[rocketIdx]).getAngle().angularDistance(rocketDir).angle;
            // Beyond 0.6π (108°) the hit point lies behind the rocket, so a redirect is forced.
            if (Math.abs(angularDiff) > 0.60 * Math.PI) {
              missDistance = Double.MAX_VALUE;
            }

            // do a guided manoever is the calculated impact position is to far
            // from the current missile orientation
            if (oldRocketPos[rocketIdx] != null && getEnergy() >= getEnergyConsumptionRocketRedirection() && missDistance > 3.0 + 0.6 * rocketPos[rocketIdx].distanceTo(extrapolatedTargetPos)) {
              // The tolerated miss grows with distance, 3 + 0.6·d, e.g. a rocket 50 units away is
              // only redirected beyond 33 units.
              Vector rocketSpeedVector = rocketPos[rocketIdx].sub(oldRocketPos[rocketIdx]).mult(getFramesPerSecond());

              // estimate the parallelity of the rocket to the enemy movement,
              // increase the influence of the rockets movement then
              Vector enemyVelo = extrapolatedHittingPos.sub(extrapolatedTargetPos);
              // enemy movement between now and the predicted hit
              double enemyVeloScalar = enemyVelo.getLength();
              // This is the cosine between the rocket's motion and the enemy's movement: 1 when
              // parallel, 0 when perpendicular.
              double parallelityOfMovement = rocketSpeedVector.projection(enemyVelo.getAngle()) / rocketSpeedVector.getLength();

              // It is NaN when either vector has zero length; treating that as parallel makes the
              // lead correction zero.
              if (Double.isNaN(parallelityOfMovement)) {
                parallelityOfMovement = 1;
              }

              // The lead correction grows with flight time, the enemy/rocket speed ratio,
              // non-parallelism, and the time since the last launch divided by 8.
              Vector veloMod = rocketSpeedVector.mult(((rocketPos[rocketIdx].distanceTo(extrapolatedTargetPos) / rocketSpeed) *
                  (enemyVeloScalar / rocketSpeed) *
                  (1 - parallelityOfMovement)) *
                  ((getTime() - rocketStartTime) / 8));

              Vector rocketTargetPos = extrapolatedHittingPos.sub(veloMod);
              rocketDir = rocketTargetPos.sub(rocketPos[rocketIdx]).getAngle();
              setRocketHeading(rocketIdx, rocketDir);

              // visualize the guidance
              addDebugLine(extrapolatedTargetPos, extrapolatedHittingPos);
              addDebugLine(extrapolatedHittingPos, rocketTargetPos);
              addDebugArrow(rocketPos[rocketIdx], rocketTargetPos);
            }

            // Shoot only, if there is enough energy.
            if (getEnergy() >= getEnergyConsumptionRocketRedirection() + getEnergyConsumptionRocket()) {
              // Additional rockets are aimed at the position predicted for a flight at maximum
              // rocket velocity from our own position.
              Vector extrapolatedProjHittingPos = LinearPredictor.predict(scan1st, scan2nd, getTime() + getPosition().distanceTo(extrapolatedTargetPos) / getMaxVelocityRocket());
              setLaunchRocket(extrapolatedProjHittingPos.sub(getPosition()).getAngle());
            }

          }

          // Kept so that the next frame can estimate this rocket's speed.
          oldRocketPos[rocketIdx] = rocketPos[rocketIdx];
        }
      } else {
        addDebugCrosshair(scan1st.estimatedTargetPosition());

        // launch if no rocket is present
        if (rocketPos.length == 0) {
          rocketDir = scan1st.estimatedTargetPosition().sub(getPosition()).getAngle();
          setLaunchRocket(rocketDir);
        }
        else if (rocketDir == null) {
          rocketDir = scan1st.estimatedTargetPosition().sub(getPosition()).getAngle();
        }
      }
    }

    // spend surplus energy on rockets along the current orientation
    if (getEnergy() > 3 * getEnergyConsumptionRocket()) {
      // Fires whenever energy exceeds three rocket costs, whether or not a target is known.
      setLaunchRocket(getOrientation());
    }
  }

  /**
   * Drives around a safe position relative to the target.
   */
  private void drive() {
    if (scan1st != null) {

      // take the extrapolated target position if available
      Vector target;
      if (scan2nd != null)
        target = LinearPredictor.predict(scan1st, scan2nd, getTime());
      else
        target = scan1st.estimatedTargetPosition();

      // This is the point on the line from the target through us, 0.7 arena diameters away from
      // the target.
      Vector safetyArea = target.add(getPosition().sub(target).getNormal().mult(getMaxArenaDiameter() * DRIVE_DISTANCE_FACTOR));
      // Wobbles on an ellipse with a period of 9 time units, 10 along and 60 across the direction
      // to the target, so our position never stays fixed.
      Vector safetyTarget = safetyArea.add(new Vector(DRIVE_ALTERATION_AMPLITUDE.getX() * Math.sin(getTime() * (2 * Math.PI / DRIVE_ALTERATION_PERIOD)),
          DRIVE_ALTERATION_AMPLITUDE.getY() * Math.cos(getTime() * (2 * Math.PI / DRIVE_ALTERATION_PERIOD))).rotate(target.sub(getPosition()).getAngle()));

      setAutopilot(safetyTarget.sub(getPosition()).getAngle(), 1.0);
    } else {
      // Without a target, steering 10° off the current orientation each frame makes the robot
      // circle.
      setAutopilot(getOrientation().add(new Angle(10, "d")), 1.0);
    }
  }

  @Override
  protected void actions() {
    // collect() must read the latest scan before scan() sets the next one; shoot() and drive()
    // rely on scan1st/scan2nd from this frame.
    collect();
    scan();
    shoot();
    drive();
  }

  @Override
  protected void init() {
    setBodyColor(Color.RED);
    setTurretColor(Color.RED);
    setNameColor(Color.RED);

    scanState = ScanState.DUMB;
    scanAperture = getMaxScanAperture();
    scanHemisphere = 0;
    scan1st = null;
    scan2nd = null;
  }

}
