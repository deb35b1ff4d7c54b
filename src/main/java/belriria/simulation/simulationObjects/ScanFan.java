package belriria.simulation.simulationObjects;

import java.io.Serializable;

import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * Stores the information needed to draw a scan fan: the scanner's position, the borders and range of the
 * scan and when it was made.
 */
public class ScanFan implements Serializable {

	private static final long serialVersionUID = 1281992155894427072L;

	/**
	 * Life span of a scan fan.
	 */
	public static final double LIFE_SPAN = 0.5;

	/**
	 * x coordinate of the origin of the fan
	 */
	public final double x;
	/**
	 * y coordinate of the origin of the fan
	 */
	public final double y;
	/**
	 * direction of the first border of the fan, in degrees
	 */
	public final double startAngle;
	/**
	 * direction of the second border of the fan, in degrees
	 */
	public final double endAngle;
	/**
	 * maximum range of the scan
	 */
	public final double range;
	/**
	 * time at which the scan was made
	 */
	public final double timeOfCreation;

	/**
	 * Constructor to build the fan
	 * @param position the source point of the fan
	 * @param startDirection direction of the first border
	 * @param endDirection direction of the second border
	 * @param range maximum range of the scan
	 * @param timeOfCreation time at which the scan was made
	 */
	@SuppressWarnings("hiding")
	public ScanFan(Vector position, Angle startDirection, Angle endDirection, double range, double timeOfCreation) {
		// Only the coordinates are kept, so the fan does not depend on later changes to the Vector
		// object.
		this.x = position.getX();
		this.y = position.getY();
		// The angles are stored in degrees as plain doubles, so the fan holds only primitive
		// values once it is built.
		startAngle = startDirection.getValueAsDegrees();
		endAngle = endDirection.getValueAsDegrees();
		this.range = range;
		this.timeOfCreation = timeOfCreation;
	}
}
