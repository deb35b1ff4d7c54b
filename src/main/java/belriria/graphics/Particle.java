package belriria.graphics;

import java.io.Serializable;

import belriria.utils.Vector;

/**
 * Holds one explosion particle's launch position, initial speed and creation time;
 * ExplosionManager derives its current place and look from these.
 */
public class Particle implements Serializable {

	private static final long	serialVersionUID	= 6266087558820617432L;
	
	public Vector position;
	public Vector speed;
	public final double creationTime;
	
	public Particle(Vector p, Vector s, double creationTime) {
		this.position = p;
		this.speed = s;
		this.creationTime = creationTime;
	}
	
}
