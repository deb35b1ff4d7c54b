/*
 * Drives the real main window in the way a user does. Setup loads bots from the class path
 * folders, builds the GUI and finds the bot list once. Before each test emptyRun stops any
 * simulation and cuts the shared run back to an empty first state. Helpers press buttons by their
 * label on the event dispatch thread, click list cells with synthetic mouse events, move the
 * timeline slider and poll for conditions. GUI.gui, SimulationRun.simulationRun and
 * PilotManager.pilots are static and shared by all tests, so each test depends on that reset.
 */
package belriria.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import belriria.TestBots;
import belriria.pilotlist.PilotManager;
import belriria.simulation.SimulationController;
import belriria.simulation.SimulationRun;

/**
 * Drives the main window as a user does; runs under a display (Xvfb in CI).
 */
@Timeout(120)
class WindowTest {

	/**
	 * The first JList found in the window that holds the arena, looked up once after the GUI
	 * exists.
	 */
	static JList<?> botList;

	@BeforeAll
	static void startAsMainClassDoes() {
		// Done before the bot scan, so the scan sees only the folder entries of the class path.
		TestBots.classPathFoldersOnly();
		PilotManager.addBotsFromClasspath(true);
		GUI.gui = new GUI();
		botList = find(SwingUtilities.getWindowAncestor(GUI.gui.arena), JList.class, null);
	}

	@BeforeEach
	void emptyRun() throws Exception {
		// Stops the simulation, and the join waits for the controller thread to end, so no step is
		// appended while the run is cut back.
		SimulationController.setRunning(false, Double.MAX_VALUE);
		if (SimulationController.controller != null) {
			SimulationController.controller.join();
		}
		// Runs on the event dispatch thread, where the GUI reads the run. cropAfter(0) keeps only
		// state 0, its panzers are removed, and the view returns to index 0.
		onEdt(() -> {
			SimulationRun.simulationRun.cropAfter(0);
			SimulationRun.simulationRun.getSimulationState(0).getPanzers().clear();
			GUI.gui.setCurrentSimulationStateIndex(0);
		});
	}

	/**
	 * Depth-first search that returns the first match in component order, or null. A label may be
	 * given only when the type is a button type, because a match is cast to AbstractButton to read
	 * its text.
	 */
	static <T> T find(Component component, Class<T> type, String text) {
		if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	interface EdtAction {
		void run() throws Exception;
	}

	/**
	 * invokeAndWait blocks until the action has run on the event dispatch thread. A checked
	 * exception is kept in the array and rethrown on the calling thread; errors such as failed
	 * assertions are not caught here, and invokeAndWait reports them wrapped in an
	 * InvocationTargetException.
	 */
	static void onEdt(EdtAction action) throws Exception {
		Exception[] thrown = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] != null) {
			throw thrown[0];
		}
	}

	/**
	 * Polls every 20 ms with no limit of its own; the class timeout of 120 seconds ends a wait
	 * that never succeeds.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		while (!condition.getAsBoolean()) {
			Thread.sleep(20);
		}
	}

	static AbstractButton button(String text) {
		return find(SwingUtilities.getWindowAncestor(GUI.gui.arena), AbstractButton.class, text);
	}

	static void click(String text) throws Exception {
		onEdt(button(text)::doClick);
	}

	/**
	 * The list index is taken from the key order of PilotManager.pilots, which must match the
	 * order the list shows. A single button-1 release is sent 2 pixels inside the cell.
	 */
	static void clickBot(String name) throws Exception {
		int index = new ArrayList<String>(PilotManager.pilots.keySet()).indexOf(name);
		Rectangle cell = botList.getCellBounds(index, index);
		onEdt(() -> botList.dispatchEvent(new MouseEvent(botList, MouseEvent.MOUSE_RELEASED, 0, 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1)));
	}

	static SimulationRun run() {
		return SimulationRun.simulationRun;
	}

	/** Presses Simulate, waits for the states and presses it again. */
	static void simulate(int states) throws Exception {
		// States keep being computed until the second press, so the count can end above states.
		click("Simulate");
		waitFor(() -> run().getStateCount() >= states);
		click("Simulate");
	}

	/**
	 * Moving the slider selects the shown state; tests read it back with
	 * getCurrentSimulationStateIndex.
	 */
	static void scrub(int index) throws Exception {
		onEdt(() -> GUI.gui.timelineSlider.setValue(index));
	}

	/**
	 * True while the pilot has a visible instance; the tests expect one only when the shown state
	 * holds its panzer.
	 */
	static boolean shows(String bot) {
		return PilotManager.pilots.get(bot).visibleInstance != null;
	}

	/**
	 * Compares the zips before and after the click and returns the first new one, marked for
	 * deletion when the JVM exits. The click must have written the file by the time onEdt returns.
	 */
	static File clickAndFindFile(String button) throws Exception {
		List<File> before = Arrays.asList(zips());
		click(button);
		for (File zip : zips()) {
			if (!before.contains(zip)) {
				zip.deleteOnExit();
				return zip;
			}
		}
		throw new AssertionError(button + " wrote no file");
	}

	static File[] zips() {
		return new File(System.getProperty("user.dir")).getAbsoluteFile().listFiles((dir, name) -> name.endsWith(".zip"));
	}

	/**
	 * The first entry holds one serialized SimulationRun.
	 */
	static SimulationRun read(File zip) throws Exception {
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
			zis.getNextEntry();
			return (SimulationRun) new ObjectInputStream(zis).readObject();
		}
	}

	@Test
	void theWindowListsTheSampleBotsAndDrawsTheArena() throws Exception {
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < botList.getModel().getSize(); i++) {
			names.add(botList.getModel().getElementAt(i));
		}
		assertTrue(names.containsAll(List.of("YellowBelly", "TurnaboutBore", "RuchetarioMk3")), names.toString());
		// The scroll pane around the list keeps the fixed width from GUIConstants.
		assertEquals(GUIConstants.BOTLIST_WIDTH, SwingUtilities.getAncestorOfClass(JScrollPane.class, botList).getWidth());

		// Counts display callbacks, so the arena is shown to redraw exactly once for each
		// display() call.
		AtomicInteger drawn = new AtomicInteger();
		GUI.gui.arena.addGLEventListener(new GLEventListener() {
			public void init(GLAutoDrawable drawable) {}
			public void display(GLAutoDrawable drawable) { drawn.incrementAndGet(); }
			public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {}
			public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {}
		});
		clickBot("YellowBelly");
		onEdt(() -> {
			int before = drawn.get();
			GUI.gui.arena.display();
			assertEquals(before + 1, drawn.get());
		});
	}

	@Test
	void clickingABotAddsItsPanzerAndClickingAgainRemovesIt() throws Exception {
		// Ten empty states, then the view is moved to state 5.
		simulate(10);
		scrub(5);

		clickBot("YellowBelly");
		// Adding a bot at state 5 drops the later states: states 0 to 5 give a count of 6.
		assertEquals(6, run().getStateCount());
		assertEquals("YellowBelly", run().getSimulationState(5).getPanzers().get(0).getPilot().getClass().getName());
		assertTrue(shows("YellowBelly"));

		// A second click on the same bot takes its panzer out of the shown state again.
		clickBot("YellowBelly");
		assertTrue(run().getSimulationState(5).getPanzers().isEmpty());
		assertFalse(shows("YellowBelly"));
	}

	@Test
	void simulateComputesStatesUntilPressedAgain() throws Exception {
		clickBot("YellowBelly");
		clickBot("TurnaboutBore");
		simulate(20);
		assertFalse(SimulationController.isRunning());
		int count = run().getStateCount();
		// After the second press the count must stay the same for 200 ms.
		Thread.sleep(200);
		assertEquals(count, run().getStateCount());
		// Each of the two bots is either still on the field or in the waste dump at the last
		// state.
		assertEquals(2, run().getSimulationState(count - 1).getPanzers().size() + run().getSimulationState(count - 1).getWastedump().size());
	}

	@Test
	void playReplaysFromTheSliderPauseStopsAndTheSliderScrubs() throws Exception {
		clickBot("YellowBelly");
		simulate(20);
		scrub(10);
		// TurnaboutBore joins at state 10, which drops the states after it; the run is then
		// computed on to 40.
		clickBot("TurnaboutBore");
		simulate(40);

		scrub(5);
		assertEquals(5, GUI.gui.getCurrentSimulationStateIndex());
		// Before state 10 only YellowBelly exists, so TurnaboutBore shows at 30 but not at 5.
		assertFalse(shows("TurnaboutBore"));
		scrub(30);
		assertTrue(shows("TurnaboutBore"));

		scrub(0);
		click("Play");
		// Playback moves the slider from 0; once it reaches 5 a second press pauses.
		waitFor(() -> GUI.gui.timelineSlider.getValue() >= 5);
		click("Play");
		assertFalse(PlaybackController.isRunning());
		// Lets any last playback update settle before the paused value is read and checked to stay
		// fixed for 200 ms.
		Thread.sleep(100);
		int paused = GUI.gui.timelineSlider.getValue();
		Thread.sleep(200);
		assertEquals(paused, GUI.gui.timelineSlider.getValue());
		assertEquals(paused, GUI.gui.getCurrentSimulationStateIndex());
	}

	@Test
	void cropDropsTheStatesAfterTheCurrentOne() throws Exception {
		simulate(20);
		scrub(7);
		click("Crop");
		// Cropping at index 7 keeps states 0 to 7, eight in all.
		assertEquals(8, run().getStateCount());
	}

	@Test
	void debugLinesSwitchOffAndOn() throws Exception {
		clickBot("RuchetarioMk3");
		simulate(5);
		// The arena is drawn once with the box off and once with it on, so both drawing paths run.
		click("DebugLines");
		assertFalse(GUI.gui.checkBoxDebugLines.isSelected());
		onEdt(GUI.gui.arena::display);
		click("DebugLines");
		assertTrue(GUI.gui.checkBoxDebugLines.isSelected());
		onEdt(GUI.gui.arena::display);
	}

	@Test
	void saveToDiskWritesTheWholeRun() throws Exception {
		clickBot("YellowBelly");
		clickBot("TurnaboutBore");
		simulate(10);

		File zip = clickAndFindFile("Save to disk!");

		// Date and time, then the bot names in the order they were added.
		assertTrue(zip.getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d YellowBelly TurnaboutBore\\.zip"), zip.getName());
		assertEquals(run().getStateCount(), read(zip).getStateCount());
	}

	@Test
	void loadFromDiskReplacesTheRunWhichCanBeUsedFurther() throws Exception {
		clickBot("YellowBelly");
		clickBot("TurnaboutBore");
		simulate(10);
		File zip = clickAndFindFile("Save to disk!");
		int saved = run().getStateCount();
		// Resets the run in place, so the same object stays in SimulationRun.simulationRun;
		// loading is then seen by the object changing.
		emptyRun();
		SimulationRun before = run();

		// invokeLater rather than onEdt, because the file dialog is modal and would block the
		// event dispatch thread until it closes.
		SwingUtilities.invokeLater(button("Load from disk...")::doClick);
		JFileChooser[] chooser = new JFileChooser[1];
		// Looks through every showing window until one contains a JFileChooser.
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				chooser[0] = window.isShowing() ? find(window, JFileChooser.class, null) : null;
				if (chooser[0] != null) {
					return true;
				}
			}
			return false;
		});
		onEdt(() -> {
			chooser[0].setSelectedFile(zip);
			// Approves as if the user had pressed the dialog's open button.
			chooser[0].approveSelection();
		});
		waitFor(() -> run() != before);

		assertEquals(saved, run().getStateCount());
		scrub(saved - 1);
		// The last loaded state must be drawable and carry a waste dump.
		onEdt(GUI.gui.arena::display);
		assertNotNull(run().getSimulationState(saved - 1).getWastedump());
		// Adding a third bot at the last loaded state keeps the count at saved and gives three
		// panzers; the run is then computed on past the loaded states.
		clickBot("RuchetarioMk3");
		assertEquals(3, run().getSimulationState(saved - 1).getPanzers().size());
		simulate(saved + 10);
		assertTrue(run().getStateCount() >= saved + 10);
	}

	@Test
	void saveReplayWritesOnePngPerRemainingState() throws Exception {
		clickBot("YellowBelly");
		simulate(10);
		int last = run().getStateCount() - 1;
		// Lets the slider reach the last state before the view is moved three states before it.
		onEdt(() -> GUI.gui.timelineSlider.setMaximum(last));
		scrub(last - 3);

		File zip = clickAndFindFile("Save replay!");

		List<String> frames = new ArrayList<String>();
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				// ImageIO.read returns null for an entry that is not an image, so such entries are
				// skipped.
				BufferedImage image = ImageIO.read(zis);
				if (image != null) {
					frames.add(entry.getName());
					assertEquals(GUI.gui.arena.getWidth(), image.getWidth());
					assertEquals(GUI.gui.arena.getHeight(), image.getHeight());
				}
			}
		}
		// One frame from the shown state to the last, named by state index: last - 3 to last gives
		// four frames.
		assertEquals(List.of("" + (last - 3), "" + (last - 2), "" + (last - 1), "" + last), frames);
	}
}
