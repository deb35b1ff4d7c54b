/*
 * Tests Simulation.progress step by step on deep copies of the first state, and a few runs through
 * SimulationController. Small pilot classes give repeatable behaviour, and place adds a panzer to
 * a state and initializes it. Before each test the shared run is cut back to an empty first state;
 * the static run field is also read by BotApiTest. Tests that start the controller put their
 * panzers into state 0 itself, because the controller works from the stored run.
 */
package belriria.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.SortedMap;
import java.util.TreeSet;
import java.util.function.DoubleFunction;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import belriria.simulation.simulationObjects.JRobot2009;
import belriria.simulation.simulationObjects.Panzer;
import belriria.simulation.simulationObjects.Pilot;
import belriria.simulation.simulationObjects.droppables.Mine;
import belriria.simulation.simulationObjects.launchables.Projectile;
import belriria.utils.Angle;
import belriria.utils.Vector;

@Timeout(60)
class SimulationTest {

	public static class Idle extends JRobot2009 {
		protected void actions() {}
	}

	/** Fires one shell along the x axis. */
	public static class OneShot extends JRobot2009 {
		boolean fired;

		protected void actions() {
			if (!fired) {
				setLaunchProjectileCommand(new Angle(0, "d"));
				fired = true;
			}
		}
	}

	/**
	 * Keeps driving along its current orientation at a setting of 1.
	 */
	public static class Driver extends JRobot2009 {
		protected void actions() {
			setAutopilot(getOrientation(), 1);
		}
	}

	/** Hangs in its first call only, so the pilot that replaces it plays on. */
	public static class Sleeper extends JRobot2009 {
		/**
		 * Shared by every Sleeper instance and never reset, so only the first call of all sleeps;
		 * the replacing instance finds it above 0 and returns at once.
		 */
		static int calls;

		protected void actions() {
			if (calls++ == 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// replaced
				}
			}
		}
	}

	/** Scans and fires along the x axis whenever it can. */
	public static class Gunner extends JRobot2009 {
		protected void actions() {
			setScanDirection(new Angle(0, "d"));
			setLaunchProjectileCommand(new Angle(0, "d"));
		}
	}

	static SimulationRun run;

	@BeforeEach
	void emptyArena() {
		run = SimulationRun.simulationRun;
		// Keeps only state 0 and empties it, so each test starts with no panzers.
		run.cropAfter(0);
		run.getSimulationState(0).getPanzers().clear();
	}

	/** A working copy of the first state, as the controller makes one. */
	static SimulationState state() {
		return run.getSimulationState(0).deepCopy();
	}

	/**
	 * The new panzer is the last in the list; it is initialized at the state's timestamp.
	 */
	static Panzer place(SimulationState state, Class<? extends Pilot> bot, double x, double y, double degrees) throws Exception {
		state.createNewPanzer(bot, new Vector(x, y), new Angle(degrees, "d"));
		Panzer panzer = state.getPanzers().get(state.getPanzers().size() - 1);
		panzer.init(state.timestamp);
		return panzer;
	}

	@Test
	void aShellDamagesTheHullInTheStepItCrossesTheSide() throws Exception {
		// The shell flies along +x from x = -21, 2 units a step, and crosses the target's side
		// plane at x = -4 halfway through a step.
		double[][] cases = { { 180, Projectile.DAMAGE_FRONT }, { 90, Projectile.DAMAGE_SIDE }, { 0, Projectile.DAMAGE_REAR } };
		// A target turned to 180 faces the shooter with its front, at 90 with its side, at 0 with
		// its rear.
		for (double[] c : cases) {
			emptyArena();
			SimulationState state = state();
			place(state, OneShot.class, -21, 0, 0).chargeEnergy(1);
			Panzer target = place(state, Idle.class, 0, 0, c[0]);
			double shellX = Double.NaN;
			// Stops at the first damage or after 2 seconds of simulated time.
			while (target.getHealth() == 1.0 && state.timestamp < 2) {
				// Taken before each step, so after the loop it holds the shell's x at the start of
				// the step in which it hit.
				shellX = state.getProjectiles().isEmpty() ? Double.NaN : state.getProjectiles().get(0).getPos().getX();
				Simulation.progress(state, 0.04);
			}
			assertEquals(1.0 - c[1], target.getHealth(), 1e-9, "orientation " + c[0]);
			// Turned by 90 degrees, the target presents its other dimension, so the plane the
			// shell meets is at -3 rather than -4.
			double sidePlane = c[0] == 90 ? -3 : -4;
			assertTrue(shellX < sidePlane, "the shell was hit from x = " + shellX + ", inside the hull");
			assertTrue(state.getProjectiles().isEmpty());
			assertFalse(state.getExplosions().isEmpty());
		}
	}

	@Test
	void anArmedMineUnderAnotherPanzerExplodes() throws Exception {
		SimulationState state = state();
		Panzer layer = place(state, Idle.class, 30, 0, 0);
		Panzer victim = place(state, Idle.class, 0, 0, 0);
		// The mine lies at the victim's position and belongs to the layer, 30 units away.
		state.getMines().add(new Mine(new Vector(0, 0), layer.getID(), Color.RED));

		Simulation.progress(state, 0.04);

		assertEquals(1.0 - Mine.DETONATION_MAX_DAMAGE, victim.getHealth(), 1e-9);
		// Only the panzer above the mine is hurt.
		assertEquals(1.0, layer.getHealth());
		assertTrue(state.getMines().isEmpty());
		assertFalse(state.getExplosions().isEmpty());
	}

	@Test
	void panzersThatDriveIntoEachOtherArePushedApart() throws Exception {
		// Reference run: one Driver alone, 25 steps of 0.04 seconds, 1 second in all.
		SimulationState alone = state();
		Panzer free = place(alone, Driver.class, -6, 0, 0);
		for (int i = 0; i < 25; i++) {
			Simulation.progress(alone, 0.04);
		}

		emptyArena();
		SimulationState state = state();
		Panzer left = place(state, Driver.class, -6, 0, 0);
		// Two units off the common line, so that a front corner of each reaches into the other.
		Panzer right = place(state, Driver.class, 6, 2, 180);
		for (int i = 0; i < 25; i++) {
			Simulation.progress(state, 0.04);
		}

		assertTrue(free.getPos().getX() > 0, "without a partner the panzer drives on");
		// After 1 second neither has driven through the middle: left stays below -3 and right
		// above 3.
		assertTrue(left.getPos().getX() < -3 && right.getPos().getX() > 3, left.getPos() + " " + right.getPos());
		// The pushed panzer ends behind the one that drove freely.
		assertTrue(left.getPos().getX() < free.getPos().getX());
	}

	@Test
	void aForceTurnsThePanzerAsATrackPushingAtTheSameGripDoes() throws Exception {
		SimulationState state = state();
		Panzer panzer = place(state, Driver.class, 0, 0, 0);
		// Pushed forwards at +90 degrees, where the right track grips: the right track alone turns
		// the hull to negative angles, the torque being grip x force.
		panzer.exertForce(new Vector(0, 3), new Vector(1000000, 0));
		Simulation.progress(state, 0.04);
		Simulation.progress(state, 0.04);

		// Normalized, so a small turn to negative angles reads just below 360.
		double degrees = panzer.getOrientation().normalize().getValueAsDegrees();
		assertTrue(degrees > 270 && degrees < 360, "turned to " + degrees);
	}

	@Test
	void aScanRecordsOneFanWhateverThePanzersInTheArena() throws Exception {
		SimulationState state = state();
		state.timestamp = 100;
		place(state, Gunner.class, -25, 0, 0).chargeEnergy(1);
		place(state, Idle.class, 0, 0, 0);
		place(state, Idle.class, 20, 30, 0);

		// The pilot sets its scan direction in the first step, the scan is made in the second.
		Simulation.progress(state, 0.04);
		Simulation.progress(state, 0.04);

		// One fan although two targets are present. Its range of 25 is the distance from x = -25
		// to the target at the origin on the scan line; the one at (20, 30) is off that line.
		assertEquals(1, run.getScanFansAt(state.timestamp).size());
		assertEquals(25, run.getScanFansAt(state.timestamp).values().iterator().next().range, 1e-6);
	}

	@Test
	void aDestroyedPanzerGoesToTheWasteDumpAndEndsTheRun() throws Exception {
		SimulationState first = run.getSimulationState(0);
		// Placed in state 0 itself, because the controller simulates from the stored run.
		Panzer layer = place(first, Idle.class, 40, 0, 0);
		Panzer victim = place(first, Idle.class, 0, 0, 0);
		// Five mines under the victim bring its health below 0 in one step.
		for (int i = 0; i < 5; i++) {
			first.getMines().add(new Mine(new Vector(0, 0), layer.getID(), Color.RED));
		}

		// The join waits for the controller thread; the run stops by itself once the victim is
		// destroyed. The mines are then removed, because state 0 is shared.
		SimulationController.setRunning(true, Double.MAX_VALUE).join();
		first.getMines().clear();

		assertFalse(SimulationController.isRunning());
		// State 0 plus the single step that destroyed the victim.
		assertEquals(2, run.getStateCount());
		SimulationState last = run.getSimulationState(1);
		assertEquals(1, last.getPanzers().size());
		assertEquals(layer.getID(), last.getPanzers().get(0).getID());
		// The destroyed panzer is looked up in the waste dump under the key 0.0.
		assertEquals(victim.getID(), last.getWastedump().get(0.0).getID());
		assertTrue(last.getWastedump().get(0.0).getHealth() < 0);
	}

	@Test
	void aHangingPilotIsReplacedAndBuried() throws Exception {
		SimulationState state = state();
		Panzer panzer = place(state, Sleeper.class, 0, 0, 0);
		// Kept before the step, as the panzer's pilot is replaced during it.
		Pilot culprit = panzer.getPilot();

		Simulation.progress(state, 0.04);

		// The graveyard holds the very same pilot object under the key 0.0.
		assertSame(culprit, run.getGraveyard().get(0.0));
		assertNotSame(culprit, panzer.getPilot());
		// A new instance of the same class plays on in the same panzer.
		assertEquals(Sleeper.class, panzer.getPilot().getClass());
		assertEquals(1, state.getPanzers().size());
	}

	/** The keys after cropTime found by sweeping a time window query over the run. */
	static TreeSet<Double> keysAfter(double cropTime, double end, DoubleFunction<SortedMap<Double, ?>> window) {
		TreeSet<Double> keys = new TreeSet<Double>();
		for (double t = cropTime; t < end + 2.1; t += 0.02) {
			keys.addAll(window.apply(t).keySet());
		}
		return new TreeSet<Double>(keys.tailSet(cropTime, false));
	}

	@Test
	void croppingDropsTheLaterStatesAndRecords() throws Exception {
		SimulationState first = run.getSimulationState(0);
		Panzer gunner = place(first, Gunner.class, -25, 0, 0);
		place(first, Idle.class, 0, 0, 0);
		// The gunner scans and fires at the idle panzer, which fills every record type checked
		// below.
		SimulationController.setRunning(true, 4).join();
		double end = run.getSimulationState(run.getStateCount() - 1).timestamp;
		double cropTime = run.getSimulationState(20).timestamp;
		@SuppressWarnings("unchecked")
		DoubleFunction<SortedMap<Double, ?>>[] windows = new DoubleFunction[] { run::getExplosionsAt, run::getScanFansAt, run::getSmokeParticlesAt,
				run::getExplosionParticlesAt, t -> run.getTurret(gunner.turretIndex).headMap(t, true) };
		for (DoubleFunction<SortedMap<Double, ?>> window : windows) {
			// Each record type has entries after the crop time before cropping, so the empty
			// checks after it are meaningful.
			assertFalse(keysAfter(cropTime, end, window).isEmpty());
		}

		run.cropAfter(20);

		// Cropping after index 20 keeps states 0 to 20, 21 in all.
		assertEquals(21, run.getStateCount());
		for (DoubleFunction<SortedMap<Double, ?>> window : windows) {
			assertTrue(keysAfter(cropTime, end, window).isEmpty());
		}
	}
}
