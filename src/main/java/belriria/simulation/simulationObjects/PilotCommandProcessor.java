package belriria.simulation.simulationObjects;

import java.util.concurrent.locks.ReentrantLock;

import belriria.simulation.SimulationRun;

/**
 * Worker thread that processes the pilot commands of one panzer per job.
 */
public class PilotCommandProcessor extends Thread {

	private volatile Panzer panzer;
	private double simulationTime;
	private Thread controllerThread;
    public ReentrantLock lock = new ReentrantLock();


    @SuppressWarnings("hiding")
	public void newJob(Panzer panzer, double simulationTime, Thread controllerThread) {
		if (simulationTime < 0) {
			throw new IllegalArgumentException("simulationTime must be >= 0");
		}
		lock.lock();
		this.panzer = panzer;
		this.simulationTime = simulationTime;
		this.controllerThread = controllerThread;
		lock.unlock();
	}

	@Override
	public void run() {
		try {
			while (true) {
                // The lock makes the processing of a job and the handover in newJob mutually
                // exclusive, so a job is not replaced while it runs.
                // It is released in finally, so a failing job does not leave newJob blocked.
                lock.lock();
                try {
                    if (panzer != null) {
						panzer.processPilotCommands(simulationTime);
						// Clearing panzer marks the job as done for isJobDone.
						panzer = null;
					}
                } finally {
                    lock.unlock();
                }
				// Waiters synchronized on this thread are woken after every loop pass, whether or
				// not a job ran.
				synchronized (this) {
					notify();
				}
				Thread.yield();
			}
		} catch (Exception e) {
			System.err.print("Exception in frame " + SimulationRun.simulationRun.getStateCount());
			if (panzer != null && panzer.getPilot() != null) {
				System.err.print(" at " + panzer.getPilot().getClass().getSimpleName());
			}
			System.err.println(": " + e.getClass() + "\n" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * @return true if the last job given by {@link #newJob(Panzer, double, Thread)} has been processed
	 */
	public boolean isJobDone() {
		// This reads the volatile field without taking the lock.
		if (panzer == null) {
			return true;
		}
		return false;
	}
}
