package belriria.simulation;

import belriria.graphics.GUI;
import belriria.simulation.simulationObjects.Panzer;

/**
 * This class is, like, the interface. Use it after a SimulationRun has been prepared if you want to calculate further SimulationStates on the base of that or another SimulationRun.
 */
public class SimulationController extends Thread
{
	
	/**
	 * This flag shows whether or not the SimulationController is trying to calculate
	 * simulation intervals.
	 */
	private static boolean isRunning = false;
	
	/** The SimulationController of the running simulation, if a simulation is running. */
	public static SimulationController controller = null;
	
	/** The simulation interval duration in seconds. */
	public static double simulationIntervalDuration = 0.04;
	
	/** Recalculation interval in milliseconds. */
	public static long simulationRecalculationInterval = (long) ((simulationIntervalDuration * 1000) / 10);
	
	/** This variable holds the current state of the simulation (if a simulation is running). */
	public SimulationState currentState = null;
	
	/**
	 * Double.MAX_VALUE means no time limit. Every setRunning call overwrites this value, even when
	 * the running state does not change.
	 */
	private static double timeLimit = Double.MAX_VALUE;
	
	/** Prohibits to construct a new Simulation Controller from outside */
	protected SimulationController() {
		
		// A daemon thread does not keep the JVM alive, and minimum priority leaves room for the
		// GUI.
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
		setName(getClass().getSimpleName());
		
	}
	
	/**
	 * This method calculates further simulation states as long as the
	 * SimulationController is running.
	 */
	public void run() {
		try {
			while (isRunning() && controller == this) {
				synchronized (SimulationRun.simulationRun) {
					// Get the last SimulationState, ...
					SimulationRun sr = SimulationRun.simulationRun;
					// Throwing here ends this thread, with the flag already cleared.
					if (sr.getStateCount() <= 0) {
						isRunning = false;
						throw new RuntimeException("SimulationController: No simulation state available. Prepare simulation run before trying to simulate.");
					}
					// Works on a deep copy of the newest state, so the stored state is never
					// changed.
					SimulationState currentState = sr.getSimulationState(sr.getStateCount() - 1).deepCopy();
					double elapsedTime = simulationIntervalDuration;
					double absoluteTime = elapsedTime;
					if (currentState != null) {
						absoluteTime += currentState.timestamp;
					}
					
					// Pilot.clone() measures each pilot's serialized size into its memoryConsumption.
					for (Panzer panzer : currentState.getPanzers()) {
						panzer.getPilot().clone();
					}
					// Exposes the state only while progress is running on it.
					this.currentState = currentState;
					Simulation.progress(currentState, elapsedTime);
					this.currentState = null;
					sr.appendState(currentState);
					
					// Ending the Round if only one robot remains
					if ((// The last state has fewer than two Panzers but the
							// one before hadn't...
					(!(currentState.getPanzers().size() >= 2)) && sr.getSimulationState(sr.getStateCount() - 2).getPanzers().size() >= 2)
							// ...or the current state is behind a goal time or
							// time limit:
							|| absoluteTime >= timeLimit) {
						// Stops when the Panzer count drops below two from a previous state that
						// had at least two, or when the time limit is reached. The current limit
						// is passed back unchanged.
						setRunning(false, timeLimit);
					}
				}
				
				if ( GUI.gui != null ) {
					GUI.gui.timelineSlider.repaint();
					GUI.gui.arena.repaint();
				}
				// Sleeps outside the lock, so others can take it. 0.04 s * 1000 / 10 gives 4 ms.
				sleep(simulationRecalculationInterval);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A new controller is started only when switching from stopped to running. Stopping only
	 * clears the flag, and the thread ends after its current iteration. Returns the new controller
	 * when one is started, otherwise null.
	 */
	public static synchronized SimulationController setRunning(boolean running, double timeLimit) {
		SimulationController.timeLimit = timeLimit;
		if (running != isRunning) {
			if (running) {
				isRunning = true;
				controller = new SimulationController();
				controller.start();
				return controller;
			} else {
				isRunning = false;
				if ( GUI.gui != null ) {
					GUI.gui.buttonSimulate.repaint();
				}
			}
		}
		return null;
	}
	
	public static synchronized boolean isRunning() {
		return isRunning;
	}
	
}
