package belriria.graphics;

import belriria.simulation.SimulationRun;

/**
 * Daemon thread that advances the shown state by simulated time. Each setRunning(true) starts a
 * new instance.
 */
public class PlaybackController extends Thread {
	
	/**
	 * The desired frames per second value of the playback.
	 */
	public static int FPS = 25;
	
	public static double speed = 1.0;
	
	/**
	 * This is null whenever playback is stopped.
	 */
	static PlaybackController playbackController = null;

	private static boolean isRunning = false;
	
	private volatile boolean dieNow = false;
	
	private double currentTime;
	private int currentIndex;
	
	public static synchronized boolean isRunning() {
		return isRunning;
	}
	
	public static synchronized void setRunning(boolean running) {
		if (running == isRunning) {
			return;
		}
		isRunning = running;
		if (running) {
			playbackController = new PlaybackController();
			playbackController.start();
		}
		else {
			// Stopping is cooperative: the loop sees dieNow only after its current frame.
			playbackController.dieNow = true;
			playbackController = null;
		}
		GUI.gui.buttonPlayPause.repaint();
	}
	
	/**
	 * Creates the playback thread as a daemon thread.
	 */
	public PlaybackController() {
		setDaemon(true);
	}
	
	@Override
	public void run() {
		
		// Update current value.
		currentIndex = GUI.gui.timelineSlider.getValue();
		currentTime = belriria.simulation.SimulationRun.simulationRun.getSimulationState(currentIndex).timestamp;
		long lastFrame = System.nanoTime();
		
		while (!dieNow) {
		
			updateName();
			
			// Wait as long as needed according to frame rate desired.
			
			double elapsed = (System.nanoTime() - lastFrame)/1000000000.0;
			double frameDelay = 1.0 / FPS;

			// Increase current time.
			currentTime += frameDelay * speed;

			// Delay till frame should be displayed.
			frameDelay -= elapsed;
			try { Thread.sleep(Math.round(Math.max(1, frameDelay*1000))); } catch (InterruptedException ie) {/*Intentionally ignored*/}
			lastFrame = System.nanoTime();
			
			// Update current value.
			synchronized (belriria.simulation.SimulationRun.simulationRun) {
				currentIndex = belriria.simulation.SimulationRun.simulationRun.getLastStateBefore(currentTime);
				GUI.gui.setCurrentSimulationStateIndex(currentIndex);
				// Reaching the last state stops playback. setRunning(false) sets this thread's
				// dieNow, so the loop ends.
				if (belriria.simulation.SimulationRun.simulationRun.getStateCount() - 1 == currentIndex) {
					currentTime = belriria.simulation.SimulationRun.simulationRun.getSimulationState(currentIndex).timestamp;
					setRunning(false);
				}
			}
		}
	}
	
	private int displayedFPS = 0;
	private double displayedSpeed = 0.0;
	
	private void updateName() {
		// The thread is renamed only when FPS or speed changed.
		if (displayedFPS != FPS || displayedSpeed != speed) {
			setName("PlaybackController(FPS=" + FPS + ",speed=" + Math.round(speed*100)/100.0 + ")");
			displayedFPS = FPS;
			displayedSpeed = speed;
		}
	}
	
	/**
	 * Jumps playback to a chosen index. When the playback thread itself sets the index, it is
	 * already equal and nothing changes.
	 */
	public static void setIndex(int newIndex) {
		
		// One read of the field, which the playback thread may clear meanwhile.
		PlaybackController playback = playbackController;
		if (playback == null) {
			return;
		}
		
		if (newIndex == playback.currentIndex) {
			return;
		}
		
		playback.currentIndex = newIndex;
		playback.currentTime = belriria.simulation.SimulationRun.simulationRun.getSimulationState(newIndex).timestamp;
	}
}
