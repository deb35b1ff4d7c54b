package belriria.utils;

import java.io.Serializable;

/**
 * Value class representing the scan information returned by the overloaded {@link Panzer} scan()
 * function.
 * Defines a scan group in a target like target:2
 *                       p2             scanDirection
 *                        \         \   0.5*Pi
 *                        p1 ---------*  distance1
 *                       /
 *                       p3
 *
 * p1,p2,p3: target foci, because of scan aperture 2 degrees the scan is from p1 to p2.
 * p2: will be returned as estimated target center exactly like during a scan:1
 */

public class Scan implements Serializable, Cloneable {
    private static final long serialVersionUID = -5182428340952993253L;
    /**
     * The direction of the scan. This is an absolute angle address opposed by the scanDirection 
     * value {@link SimScan}. A moving target is found closer to the end of the scanDirection
     * diameter. <code>
     *     O   ScannerPos
     *    / \  
     *   *   * <- Target Focii
     * 
     * </code>
     */
    public final Angle scanDirection;
    /** the angle between 2 focii fron a standing object
     * p1 is estimated target position */
    public final Angle scanAperture;
    /** This distance is the radial distance from Scanner to p1 */
    public final double distanceToTarget;
    /** x and y position of the Scanner */
    public final Vector scannerPosition;
    /** simulation tick in seconds of the position when this scan took place. */
    public final double timeOfScan;

    /**
     * Fields are final and stored as given; the value class does not check distance or angles.
     */
    public Scan(Angle scanDirection, Angle scanAperture, double distanceToTarget, Vector scannerPosition, double timeOfScan) {
        this.scanDirection = scanDirection;
        this.scanAperture = scanAperture;
        this.distanceToTarget = distanceToTarget;
        this.scannerPosition = scannerPosition;
        this.timeOfScan = timeOfScan;
    }

    /**
     * Calculates the target position from distance and scanDirection
     * @return The estimated target position.
     */
    public Vector estimatedTargetPosition() {
    	// The estimated position is the scanner position plus distanceToTarget along
    	// scanDirection, e.g. scanner at (0,0), direction 90 degrees, distance 5 gives (0,5).
    	return scannerPosition.add(new Vector(scanDirection, distanceToTarget));
    }
    
    /**
     * Returns arc length if target is standing and both aperture focii hit
     * it can be used to determine the mass of a target.
     * (a large arc length is an indicator of a big normalized size) 
     */
    public double getArcLength() {
    	// Arc length is aperture in radians times distance; a 2 degree aperture at distance 100
    	// gives about 3.5.
    	return scanAperture.getValueAsRadians() * distanceToTarget;
    }
    
    /**
     * A target is located if distance is above 0. This is {@link PanzerController} specific
     * and cannot really ne recognized earlier
     */
    public boolean isTargetLocated() {
    	// A distance of 0 or below means no target was found, so estimatedTargetPosition is then
    	// just near the scanner and should not be used.
    	if (distanceToTarget > 0)
    		return true;
    	else 
    		return false;
    }
}
