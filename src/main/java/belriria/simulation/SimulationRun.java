package belriria.simulation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import belriria.graphics.ExplosionManager;
import belriria.graphics.Particle;
import belriria.graphics.SmokeManager;
import belriria.simulation.simulationObjects.Explosion;
import belriria.simulation.simulationObjects.Panzer;
import belriria.simulation.simulationObjects.Pilot;
import belriria.simulation.simulationObjects.ScanFan;
import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * This class holds all physical simulation data, including the simulation time. It is a singleton. Objects of this class are bound to a singular simulation.
 * Each of these objects can advance in time. It allows to access the simulation while it's already running, allowing for external alternation of information.
 */
public class SimulationRun implements Serializable {
	
	private static final long serialVersionUID = 3440426208985554858L;
	
	/**
	 * This variable stores the simulation progress status.
	 * There is only one simulationRun at a time because all objects are globally static, e.g. Pilots.instances, and many more.
	 */
	public static SimulationRun simulationRun = null;
	
	/** Creates a run holding an initial state at time zero. */
	SimulationRun() {
		// Field initializers run before this body, so states already exists here. The run always
		// starts with one state at time zero, which the controller requires.
		SimulationState state = new SimulationState(this, 0);
		states.add(state);
	}
	
	/**
	 * Stores all SimulationStates in chronological order.
	 */
	private ArrayList<SimulationState> states = new ArrayList<SimulationState>();
	
	/** Stores all explosions that currently happen or have recently happened. */
	private TreeMap<Double, Explosion> explosions = new TreeMap<Double, Explosion>();
	
	/** Stores all Panzers that have been removed from the simulation. */
	private TreeMap<Double, Panzer> wasteDump = new TreeMap<Double, Panzer>();
	
	/** Stores all Pilots that have been replaced. */
	private TreeMap<Double, Pilot> graveyard = new TreeMap<Double, Pilot>();
	
	/** Stores the orientation history of each turret. */
	private ArrayList<TreeMap<Double, Angle>> turrets = new ArrayList<TreeMap<Double, Angle>>();
	
	/** Stores scan fans. */
	private TreeMap<Double, ScanFan> scanfans = new TreeMap<Double, ScanFan>();
	
	/** The list of smoke particles. */
	private TreeMap<Double, Particle> smokeParticles = new TreeMap<Double, Particle>();
	
	/** The list of explosion particles. */
	private TreeMap<Double, Particle> explosionParticles = new TreeMap<Double, Particle>();
	
	/**
	 * The states' link to their run is transient, so it is reattached here after deserializing.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		for (SimulationState state : states) {
			state.simulationRun = this;
		}
	}
	
	static {
		// The singleton is created when the class loads.
		simulationRun = new SimulationRun();
	}
	
	/**
	 * Creates a new turret and adds it to the list of turrets.
	 * 
	 * @return Returns the index of the new turret.
	 */
	synchronized int createNewTurretIndex() {
		// The index is the position in the list. Turrets are never removed, so the indices stay
		// valid.
		TreeMap<Double, Angle> turret = new TreeMap<Double, Angle>();
		turrets.add(turret);
		return turrets.size() - 1;
	}
	
	/**
	 * Gets the turret
	 * 
	 * @param index
	 *            The turret index.
	 * @return This turret's position list.
	 */
	public synchronized TreeMap<Double, Angle> getTurret(int index) {
		return turrets.get(index);
	}
	
	/**
	 * Extracts all the explosions that had been present between now and the desired display timeFrame.
	 * 
	 * @param timestamp
	 *            The current timestamp.
	 * @return A SortedMap containing all explosions found or an empty SortedMap if there were none.
	 */
	synchronized SortedMap<Double, Explosion> getExplosionsAt(double timestamp) {
		// Inclusive window [timestamp - TIME_TO_LIVE, timestamp]. The returned map is a view backed
		// by the stored map.
		return explosions.subMap(timestamp - ExplosionManager.TIME_TO_LIVE, true, timestamp, true);
	}
	
	/**
	 * Extracts all the smoke particles that had been present between now and two seconds before.
	 * 
	 * @param timestamp
	 *            The current timestamp.
	 * @return A SortedMap containing all smoke particles found or an empty SortedMap if there were none.
	 */
	synchronized SortedMap<Double, Particle> getSmokeParticlesAt(double timestamp) {
		return smokeParticles.subMap(timestamp - SmokeManager.TIME_TO_LIVE, true, timestamp, true);
	}
	
	/**
	 * Adds a new smoke particle.
	 * 
	 * @param position
	 *            The particle's position.
	 * @param creationTime
	 *            The creation's timestamp..
	 */
	public synchronized void addSmokeParticle(Vector position, Vector speed, double creationTime) {
		// Shift the key slightly if the timestamp is already taken:
		if (smokeParticles.get(creationTime) != null) {
			// A taken key is retried with a random shift below 0.00001 until a free key is found.
			// The particle keeps the shifted time.
			addSmokeParticle(position, speed, creationTime + Math.random() * 0.00001);
		} else {
			Particle particle = new Particle(position, speed, creationTime);
			smokeParticles.put(creationTime, particle);
		}
	}
	
	/**
	 * Extracts all the explosion particles that had been present between now and 0.8 seconds before.
	 * 
	 * @param timestamp
	 *            The current timestamp.
	 * @return A SortedMap containing all explosion particles found or an empty SortedMap if there were none.
	 */
	synchronized SortedMap<Double, Particle> getExplosionParticlesAt(double timestamp) {
		return explosionParticles.subMap(timestamp - ExplosionManager.TIME_TO_LIVE, true, timestamp, true);
	}
	
	/**
	 * Adds a new explosion particle.
	 * 
	 * @param position
	 *            The particle's position.
	 * @param creationTime
	 *            The creation's timestamp..
	 */
	public synchronized void addExplosionParticle(Vector position, Vector speed, double creationTime) {
		// Shift the key slightly if the timestamp is already taken:
		if (explosionParticles.get(creationTime) != null) {
			addExplosionParticle(position, speed, creationTime + Math.random() * 0.00001);
		} else {
			Particle particle = new Particle(position, speed, creationTime);
			explosionParticles.put(creationTime, particle);
		}
	}
	
	/**
	 * Extracts all the scan fans that had been present between now and half a second before.
	 * 
	 * @param timestamp
	 *            The current timestamp.
	 * @return A SortedMap containing all scan fans found or an empty SortedMap if there were none.
	 */
	synchronized SortedMap<Double, ScanFan> getScanFansAt(double timestamp) {
		return scanfans.subMap(timestamp - ScanFan.LIFE_SPAN, true, timestamp, true);
	}
	
	/**
	 * Adds a storable ScanFan object to this SimulationRun.
	 * 
	 * @param key
	 *            The time to wich the scan refers.
	 * @param value
	 *            The new ScanFan.
	 */
	public synchronized void addScanFan(double key, ScanFan value) {
		if (scanfans.get(key) != null) {
			// Same collision handling as for particles: the key is shifted until it is unique.
			addScanFan(key + Math.random() * 0.00001, value);
		} else {
			scanfans.put(key, value);
		}
	}
	
	/**
	 * This method returns the SimulationState at the given index.
	 * 
	 * @param index
	 *            The index of the simulation state.
	 */
	
	public synchronized SimulationState getSimulationState(int index) {
		return states.get(index);
	}
	
	/**
	 * This method crops this simulation run after the state determined by index.
	 * 
	 * @param index
	 *            The index of the last state to remain in this SimulationRun.
	 */
	public synchronized void cropAfter(int index) {
		
		// The state at index stays. Removing from the end keeps the remaining indices valid.
		double cropTime = states.get(index).timestamp;
		
		// Remove the states:
		for (int i = states.size() - 1; i > index; i--) {
			states.remove(i);
		}
		
		// Remove invisible explosions and scan fans:
		while (!explosions.isEmpty() && explosions.lastKey() > cropTime) {
			explosions.remove(explosions.lastKey());
		}
		while (!scanfans.isEmpty() && scanfans.lastKey() > cropTime) {
			scanfans.remove(scanfans.lastKey());
		}
		
		// Remove invisible particles:
		while (!smokeParticles.isEmpty() && smokeParticles.lastKey() > cropTime) {
			smokeParticles.remove(smokeParticles.lastKey());
		}
		while (!explosionParticles.isEmpty() && explosionParticles.lastKey() > cropTime) {
			explosionParticles.remove(explosionParticles.lastKey());
		}
		
		// Remove later replaced Pilots and removed Panzers:
		while (!graveyard.isEmpty() && graveyard.lastKey() > cropTime) {
			graveyard.remove(graveyard.lastKey());
		}
		
		while (!wasteDump.isEmpty() && wasteDump.lastKey() > cropTime) {
			wasteDump.remove(wasteDump.lastKey());
		}
		
		// Remove unused turret states:
		for (TreeMap<Double, Angle> turret : turrets) {
			while (!turret.isEmpty() && turret.lastKey() > cropTime) {
				turret.remove(turret.lastKey());
			}
		}
		
	}
	
	public synchronized void appendState(SimulationState state) {
		states.add(state);
	}
	
	public synchronized int getStateCount() {
		return states.size();
	}
	
	/**
	 * This method finds the state belonging to a given timestamp using a binary search,
	 * assuming the states are ordered by timestamp.
	 * 
	 * @param timestamp
	 *            The timestamp to find the appropriate last state to.
	 * @return The index of the corresponding simulation state.
	 */
	public synchronized int getLastStateBefore(double timestamp) {
		// Narrows [lower, upper] until the two are adjacent, then returns upper. With timestamps
		// 0, 0.04, 0.08, 0.12 and a timestamp of 0.05, it returns 2. A time past the last state
		// returns the last index, and a single state returns 0.
		int upper = states.size() - 1;
		int lower = 0;
		int index;
		while (true) {
			index = (upper + lower) / 2;
			if (timestamp <= states.get(index).timestamp) {
				upper = index;
			} else {
				lower = index;
			}
			if (upper - lower > 1) {
				continue;
			} else {
				break;
			}
		}
		return upper;
	}
	
	/**
	 * Returns the map itself, so a caller's puts change this run. This method does not take the
	 * run's lock.
	 */
	public TreeMap<Double, Panzer> getWasteDump() {
		return wasteDump;
	}
	
	/**
	 * Returns the map itself and does not take the run's lock.
	 */
	public TreeMap<Double, Pilot> getGraveyard() {
		return graveyard;
	}
	
}
