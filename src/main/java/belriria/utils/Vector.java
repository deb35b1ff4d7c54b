package belriria.utils;

import java.io.Serializable;

public class Vector implements Serializable, Cloneable {
	private static final long serialVersionUID = -1597769633640955671L;
    private final double x;
	private final double y;
	
	public Vector()
	{
		this.x = 0.0;
		this.y = 0.0;
	}
	
	public Vector(double x, double y)
	{
		this.x = x;
		this.y = y;
		validityCheck();
	}
	
	/**
	 * Both argument orders build the same vector from polar form; validityCheck rejects NaN or
	 * infinite length.
	 */
	public Vector(double length, Angle angle)
	{
		this.x = Math.cos(angle.getValueAsRadians()) * length;
		this.y = Math.sin(angle.getValueAsRadians()) * length;
		validityCheck();
	}
	
	public Vector(Angle angle, double length)
	{
		this.x = Math.cos(angle.getValueAsRadians()) * length;
		this.y = Math.sin(angle.getValueAsRadians()) * length;
		validityCheck();
	}

	private void validityCheck()
	{
		if (Double.isNaN(x) || Double.isInfinite(x) ||
				Double.isNaN(y) || Double.isInfinite(y))
		throw new IllegalArgumentException("Die Parameter d&uuml;rfen nicht NaN oder Infinite sein!");
	}
	
	public double getX()
	{
		return this.x;
	}
	
	public double getY()
	{
		return this.y;
	}
	
	public Vector add(Vector v)
	{
		return new Vector(this.x + v.x, this.y + v.y);
	}
	
	public Vector sub(Vector v)
	{
		return new Vector(this.x - v.x, this.y - v.y);
	}
	
	public Vector mult(double factor)
	{
		return new Vector(this.x * factor, this.y * factor);
	}
	
	public Vector getNormal()
	{
		double length = getLength();
		// Einheitsvektor in X-Richtung zurück geben falls Länge 0 ist
		if (length == 0.0)
		{
			// A zero vector has no direction, so the unit vector along X is returned instead of
			// dividing by zero.
			return new Vector(1.0, 0.0);
		}
		return new Vector(this.x / length, this.y / length);
	}
	
	public Vector getNegative()
	{
		return new Vector(-this.x, -this.y);
	}

	public double getLength()
	{
		return Math.sqrt(this.x * this.x + this.y * this.y);
	}
	
	public Angle getAngle()
	{
		// A zero vector reports angle 0.
		if (this.x == 0.0 && this.y == 0.0)
		{
			return new Angle();
		}
		if (this.x == 0.0)
		{
			// Vektor steht senkrecht, also entweder 90 oder 270 Grad
			if (y > 0)
			{
				return new Angle(90, "Degrees");
			}
			return new Angle(270, "Degrees");
		}
		if (this.y == 0.0)
		{
			if (x > 0)
			{
				return new Angle(0, "Degrees");
			}
			return new Angle(180, "Degrees");
		}
		// Vektor hat Richtungskomponenten
		// Winkel aus dem Arkustangens
		if (x > 0)
			return new Angle(Math.atan(this.y / this.x), "Radians");
		return new Angle(Math.atan(this.y / this.x) + Math.PI, "Radians");
	}

	/**
	 * Berechnet das Vektorprodukt zum Vektor b
	 * @param b
	 * @return Vektorprodukt und damit Betrag der dritten Komponente im R^3 [ <em x k> ]
	 */
	public double vectorProduct(Vector b)
	{
		// This is the z component of the 3D cross product; positive when b lies counterclockwise
		// from this vector.
		return this.x * b.y - this.y * b.x;
	}
	
	/**
	 * Berechnet Vektorskalarprodukt
	 * @param angle Winkel der Richtung, auf die projiziert werden soll
	 * @return Längenkomponente des Vektors in dieser Richtung
	 */
	public double projection(Angle angle)
	{
		// Dot product with the unit vector of the given angle, giving the signed length along that
		// direction.
		return Math.cos(angle.getValueAsRadians()) * this.x + Math.sin(angle.getValueAsRadians()) * this.y;
	}
	
	public Vector rotate(Angle angle)
	{
		return new Vector(this.x * Math.cos(angle.getValueAsRadians()) - this.y * Math.sin(angle.getValueAsRadians()),
						  this.x * Math.sin(angle.getValueAsRadians()) + this.y * Math.cos(angle.getValueAsRadians()));
	}

    /**
	 * 
	 * @param b vector to which the distance should be calculated
	 * @return euclidean distance between this and b
	 */
	public double distanceTo(Vector b)
	{
		return Math.sqrt((this.x - b.x) * (this.x - b.x) + (this.y - b.y) * (this.y - b.y));
	}
	
	@Override
	public String toString()
	{
		return "Vector: x:" + x + " y:" + y + " length:" + getLength() + ' ' + getAngle(); 
	}
	
    @Override
	public Vector clone() {
		return new Vector(x, y);
	}
}
