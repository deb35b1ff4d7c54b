package belriria.simulation.simulationObjects;

import java.io.Serializable;

import belriria.simulation.SimulationRun;
import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * This class represents an explosion, when a Panzer dies. For visualization
 * purposes, the Explosion object adds 20 exploding particles per amount
 * to the simulation run.
 * 
 */
public class Explosion implements Serializable {
	/**
	 * Fixed so that serialized explosions stay readable after changes to this class; changing it
	 * makes earlier ones unreadable.
	 */
	private static final long serialVersionUID = -6405140786467679004L;
	
	/** Position of Panzer, where the explosion occured */
	private Vector            pos;
	/** Orientation of Panzer, where the explosion occured */
	private Angle orientation;
	/** Timestamp, when the explosion occured */
	private double            time;
	
	/**
	 * Creates a New Explosion object and sets all fields. Creates 20 * amount
	 * ExplosionParticles.
	 * 
	 * @param pos
	 *            position of the Panzer having exploded
	 * @param orientation
	 *            orientation of the exploded Panzer
	 * @param creationTime
	 *            simulation time of the explosion
	 * @param amount
	 * 			  factor for the number of particles
	 */
	public Explosion(Vector pos, Angle orientation, double creationTime, int amount) {
		this.pos = pos;
		this.orientation = orientation;
		this.time = creationTime;
		
		// Add 20 * amount particles to the simulation run
		for (int i = 1; i <= 20 * amount; i++) {
			// Each particle heads within ±1.5 rad of the orientation at a random speed below
			// 4·√amount, for example below 8 for amount 4. An amount of 0 or less creates no
			// particles.
			Vector speed = new Vector(orientation.add(new Angle(Math.random() * 3.0 - 1.5, "R")), Math.random() * 4.0 *Math.sqrt(amount));
			// Particles start up to a fifth of their speed vector away from pos and are staggered
			// 1/300 s apart, so 20 particles span about 0.067 s. SimulationRun.simulationRun must
			// be non-null.
			SimulationRun.simulationRun.addExplosionParticle(pos.add(speed.mult(Math.random() * 0.2)), speed, time + i / 300.0);
			
		}
	}

	/**
	 * Retrieves orientation of exploded Panzer.
	 * 
	 * @return Angle orientation of the Panzer's body
	 */
	public Angle getOrientation() {
		return orientation;
	}
	
	/**
	 * Retrieves position of exploded Panzer.
	 * 
	 * @return position of the Panzer having exploded
	 */
	public Vector getPos() {
		return pos;
	}

}
