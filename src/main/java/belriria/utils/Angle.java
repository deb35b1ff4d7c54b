package belriria.utils;

import java.io.Serializable;

public class Angle implements Serializable, Cloneable {
	private static final long serialVersionUID = -3177226067817741184L;
	public final double angle;	
	
	public Angle()
	{
		
		this.angle = 0;
	}   

	public Angle(double value, String units)
	{
		char c = 'e';
		// An empty unit string falls to the default branch and throws; only the first letter
		// counts, so "d", "Degrees" and "deg" all mean degrees.
		if (units.length() > 0)
			c = units.toLowerCase().charAt(0);
		switch (c)
		{
		case 'd':
			this.angle = value / 180 * Math.PI;		
			break;
		case 'r':
			this.angle = value;		
			break;
		default:
			throw new IllegalArgumentException("Der zweite Parameter muss mit 'r' oder 'd' beginnen!");				
		}
		// Every constructed angle is checked, so arithmetic that produces NaN or infinity throws
		// IllegalArgumentException instead of spreading.
		validityCheck();
	}
	
	private void validityCheck()
	{		
		if ( Double.isNaN(this.angle) || Double.isInfinite(this.angle))
			throw new IllegalArgumentException("Der Winkel darf nicht NaN oder Infinite sein!");
	}
	
	/**
	 * normalizes the current angle to the interval [0, 2*PI[ rad
	 * @return a noramlized copy of this angle in [0, 2*PI[ rad
	 */
	public Angle normalize()
	{
		// The double modulo maps negative values too: -PI/2 gives 3*PI/2.
		return new Angle((angle % (2*Math.PI) + 2*Math.PI) % (2*Math.PI), "Radians");
	}
	
	public double getValueAsDegrees()
	{
		return angle / Math.PI * 180;
	}
	
	public double getValueAsRadians()
	{
		return angle;
	}
	
	/**
	 * Results of add, sub, mult and getNegative are not normalized.
	 */
	public Angle add(Angle a)
	{
			return new Angle(angle + a.angle, "Radians");		
	}
	
	public Angle sub(Angle a)
	{
			return new Angle(angle - a.angle, "R");
	}
	
	public Angle mult(double factor)
	{
		return new Angle(angle * factor, "R");
	}
	
	public Angle getNegative()
	{
			return new Angle(-angle, "R");
	}
	
	/**
	 * Returns the opposite angle which lies between [0, 2*PI)
	 * @return
	 */
	public Angle getOpposite()
	{
		return new Angle((((angle + Math.PI) % (2*Math.PI) + 2*Math.PI) % (2*Math.PI)), "R");
	}
	
	/**
	 * returns the angle increased by 90 Degree.
	 * @return angle + 90 Degree in interval [0 <= a < 2*PI[
	 */
	public Angle getNextQuadrant()
	{
		return new Angle((((angle + Math.PI/2) % (2*Math.PI) + 2*Math.PI) % (2*Math.PI)), "R");
	}
	
	public Angle getPreviousQuadrant()
	{
		return new Angle((((angle - Math.PI/2) % (2*Math.PI) + 2*Math.PI) % (2*Math.PI)), "R");
	}
	
	/**
	 * 
	 * @return true if the angle value is greater than 0
	 */
	public boolean isPositive()
	{
		if (this.angle > 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Calculates the signed angular distance from this angle to another angle a, both normalized
	 * before the subtraction.
	 * @param a is the other angle from which the distance should be calculated.
	 * @return a signed Angle from this angle to an other angle in (-PI, PI]
	 */
	
	public Angle angularDistance(Angle a)
	{
		// The difference of two normalized angles lies in (-2*PI, 2*PI); one shift of 2*PI brings
		// it into (-PI, PI].
		Angle result = a.normalize().sub(this.normalize());
		if (result.angle <= - Math.PI)
		{
			return result.add(new Angle(2*Math.PI, "r"));
		}
		else if (result.angle > Math.PI)
		{
			return result.sub(new Angle(2*Math.PI, "r"));
		}
		return result;
	}
	
	/**
	 * calculates the angle between two others in the interval [-PI, PI] without the need to normalize
	 * a b4 subtraction. This function is used for example when determining the opening angle of the
	 * retardation cones of 2 panzers. Negative results mean that a2 is anticlockwise from a1 and
	 * positive results mean that a2 is clockwise from a1 as seen in the following example. 
	 * <code>
	 *         a2   a1
	 *   0 ------|---|---------> +
	 *         -350 80
	 * </code>
	 * 
	 * @param a1 a2
	 * @return the coneAngle in [-PI,PI] from the interval [a1, a2]
	 */
	public static final double coneAngle(Angle a1, Angle a2)
	{
		Angle n1 = a1.normalize();
		Angle n2 = a2.normalize();
		double result;
		// Since both inputs are normalized, dir lies in (-2*PI, 2*PI), so at most one correction
		// by 2*PI is needed; for 80 and -350 degrees, n2 is 10, dir is -70 degrees.
		double dir = n2.sub(n1).angle;

		if (dir <= Math.PI) {
			if (dir >= -Math.PI) {
				result = dir;
			} else 
				result = 2*Math.PI + dir; 
		} else {
			result = -(2*Math.PI - dir);			
		}
		assert (Math.abs(result)<=Math.PI) : "coneAngle calculation error: " + result
						+ " for " + n2.angle + "-" + n1.angle;
		return result;
	}
	
	@Override
	public String toString()
	{
		return "Angle:" + (angle / Math.PI * 180) + '\u00b0';
	}
	
	@Override
	public Angle clone() {
		return new Angle(this.angle, "r");		
	}
}
