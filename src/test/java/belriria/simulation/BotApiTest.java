/*
 * Checks every generation of the bot API with one scenario. Each nested bot does the same things
 * through its own generation's methods: it scans, drives ahead, launches once and, where its class
 * can, drops once. It reports what its scan saw through Seeing. play places the bot at the origin
 * and an idle target at (40, 0), runs six steps and checks the scan, movement, energy use and the
 * types launched and dropped. The tests then check what only some generations have: arena size,
 * missile destination, rocket bearing and rocket reload time.
 */
package belriria.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import belriria.simulation.simulationObjects.Constants;
import belriria.simulation.simulationObjects.JRobot;
import belriria.simulation.simulationObjects.JRobot2007;
import belriria.simulation.simulationObjects.JRobot2008;
import belriria.simulation.simulationObjects.JRobot2009;
import belriria.simulation.simulationObjects.JRobot2010;
import belriria.simulation.simulationObjects.JRobot2011;
import belriria.simulation.simulationObjects.JRobot2012;
import belriria.simulation.simulationObjects.JRobot2012_FH;
import belriria.simulation.simulationObjects.JRobot2013;
import belriria.simulation.simulationObjects.Panzer;
import belriria.simulation.simulationObjects.Pilot;
import belriria.simulation.simulationObjects.droppables.Droppable;
import belriria.simulation.simulationObjects.droppables.Mine;
import belriria.simulation.simulationObjects.droppables.TankTrap;
import belriria.simulation.simulationObjects.launchables.Launchable;
import belriria.simulation.simulationObjects.launchables.Missile;
import belriria.simulation.simulationObjects.launchables.Projectile;
import belriria.simulation.simulationObjects.launchables.Rocket;
import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * Each test bot scans along the x axis towards an idle target, drives there, launches once and
 * drops once where its class can, and steers what it launched.
 */
class BotApiTest {

	/**
	 * 0 degrees points along +x, at the target placed at x = 40.
	 */
	static final Angle AHEAD = new Angle(0, "d");
	static final Angle APERTURE = new Angle(20, "d");
	/**
	 * The point that missile bots set as their missile target; the missile test compares the
	 * missile's destination with it.
	 */
	static final Vector DESTINATION = new Vector(30, 10);
	/**
	 * The heading that rocket bots give their rocket; the rocket test compares the rocket's target
	 * bearing with it.
	 */
	static final Angle BEARING = new Angle(45, "d");

	/**
	 * Lets play read a result from any bot class through one type.
	 */
	interface Seeing {
		double seen();
		/** The aperture that the last scan reports, where the bot records it. */
		default Angle aperture() { return APERTURE; }
	}

	public static class Bot extends JRobot implements Seeing {
		/**
		 * Only this bot records the arena size, and only the first test checks it.
		 */
		double seen, arenaRadius;
		boolean done;
		public double seen() { return seen; }
		protected void actions() {
			seen = getLastScanResult();
			arenaRadius = getArenaSize().getLength();
			setScanDirection(AHEAD); setScanAperture(APERTURE); setAutopilot(AHEAD, 1);
			// done makes the launch and the drop happen once, as play expects exactly one
			// projectile.
			if (!done) { setLaunchProjectileCommand(AHEAD); setDropMineCommand(true); done = true; }
		}
	}

	public static class Bot2007 extends JRobot2007 implements Seeing {
		double seen;
		boolean done;
		public double seen() { return seen; }
		protected void actions() {
			seen = getLastScanResult();
			setScanDirection(AHEAD); setScanAperture(APERTURE); setAutopilot(AHEAD, 1);
			if (!done) { setLaunchProjectileCommand(AHEAD); setDropMineCommand(true); done = true; }
		}
	}

	public static class Bot2008 extends JRobot2008 implements Seeing {
		double seen;
		boolean done;
		public double seen() { return seen; }
		protected void actions() {
			seen = getLastScan().distanceToTarget;
			setScanDirection(AHEAD); setScanAperture(APERTURE); setAutopilot(AHEAD, 1);
			if (!done) { setLaunchProjectileCommand(AHEAD); setDropMineCommand(true); done = true; }
		}
	}

	/**
	 * This bot and Bot2013 issue no drop command, so play is given null for them.
	 */
	public static class Bot2012FH extends JRobot2012_FH implements Seeing {
		double seen;
		boolean done;
		public double seen() { return seen; }
		protected void actions() {
			seen = getLastScan().distanceToTarget;
			setScanDirection(AHEAD); setScanAperture(APERTURE); setAutopilot(AHEAD, 1);
			if (!done) { setLaunchProjectileCommand(AHEAD); done = true; }
		}
	}

	public static class Bot2013 extends JRobot2013 implements Seeing {
		double seen;
		boolean done;
		public double seen() { return seen; }
		protected void actions() {
			seen = getLastScan().distanceToTarget;
			setScanDirection(AHEAD); setScanAperture(APERTURE); setAutopilot(AHEAD, 1);
			if (!done) { setLaunchProjectileCommand(AHEAD); done = true; }
		}
	}

	public static class Bot2009 extends JRobot2009 implements Seeing {
		double seen;
		Angle aperture;
		boolean done;
		public double seen() { return seen; }
		public Angle aperture() { return aperture; }
		protected void actions() {
			seen = getLastScan().distanceToTarget;
			aperture = getLastScan().scanAperture;
			setScanDirection(AHEAD); setScanAperture(APERTURE); setAutopilot(AHEAD, 1);
			// The missile target is set on every step, before and after the launch.
			setMissileTarget(DESTINATION);
			if (!done) { setLaunchMissileCommand(AHEAD); setDropTankTrapCommand(true); done = true; }
		}
	}

	public static class Bot2010 extends JRobot2010 implements Seeing {
		double seen;
		Angle aperture;
		boolean done;
		public double seen() { return seen; }
		public Angle aperture() { return aperture; }
		protected void actions() {
			seen = getLastScan().distanceToTarget;
			aperture = getLastScan().scanAperture;
			setScanDirection(AHEAD); setScanAperture(APERTURE); setAutopilot(AHEAD, 1);
			setMissileTarget(DESTINATION);
			if (!done) { setLaunchMissileCommand(AHEAD); setDropTankTrapCommand(true); done = true; }
		}
	}

	public static class Bot2011 extends JRobot2011 implements Seeing {
		double seen;
		Angle aperture;
		boolean done;
		public double seen() { return seen; }
		public Angle aperture() { return aperture; }
		protected void actions() {
			seen = getLastScan().distanceToTarget;
			aperture = getLastScan().scanAperture;
			// Rocket bots also call setBoost on every step.
			setScanDirection(AHEAD); setScanAperture(APERTURE); setAutopilot(AHEAD, 1); setBoost();
			setRocketHeading(BEARING);
			if (!done) { setLaunchRocketCommand(AHEAD); setDropMineCommand(true); done = true; }
		}
	}

	public static class Bot2012 extends JRobot2012 implements Seeing {
		double seen;
		boolean done;
		public double seen() { return seen; }
		protected void actions() {
			seen = getLastScan().distanceToTarget;
			setScanDirection(AHEAD); setScanAperture(APERTURE); setAutopilot(AHEAD, 1); setBoost();
			// This generation steers through a two-argument setRocketHeading and launches with
			// setLaunchRocket; it drops nothing.
			setRocketHeading(0, BEARING);
			if (!done) { setLaunchRocket(AHEAD); done = true; }
		}
	}

	/** Plays six steps and checks what every bot class shows; returns the bot's state. */
	private static SimulationState play(Class<? extends Pilot> bot, Class<? extends Launchable> launched, Class<? extends Droppable> dropped) throws Exception {
		// The SimulationTest helpers read SimulationTest.run, which SimulationTest's own setup
		// does not set when this class runs.
		SimulationTest.run = SimulationRun.simulationRun;
		// Empties state 0, so the copy made next holds only the two panzers placed here.
		SimulationTest.run.getSimulationState(0).getPanzers().clear();
		SimulationState state = SimulationTest.state();
		Panzer panzer = SimulationTest.place(state, bot, 0, 0, 0);
		Panzer target = SimulationTest.place(state, SimulationTest.Idle.class, 40, 0, 90);
		// Both get the same energy, so a gap of more than 0.3 shows what the bot spent.
		panzer.chargeEnergy(5);
		target.chargeEnergy(5);
		// A droppable may expire within a step, so drops are recorded as the step adds them.
		List<Class<?>> drops = new ArrayList<>();
		// Set before the first step, so every drop passes through the overriding add.
		state.droppables = new ArrayList<Droppable>() {
			public boolean add(Droppable drop) {
				drops.add(drop.getClass());
				return super.add(drop);
			}
		};
		// Six steps of 0.04 seconds, 0.24 seconds in all.
		for (int i = 0; i < 6; i++) {
			Simulation.progress(state, 0.04);
		}
		String name = bot.getSimpleName();
		double seen = ((Seeing) panzer.getPilot()).seen();
		// The target's centre starts 40 away along the scan direction.
		assertTrue(seen > 30 && seen < 40, name + " saw " + seen);
		assertEquals(APERTURE.getValueAsDegrees(), ((Seeing) panzer.getPilot()).aperture().getValueAsDegrees(), 1e-9, name + "'s scan aperture");
		assertTrue(panzer.getPos().getX() > 0.1, name + " stood still");
		assertTrue(panzer.getEnergy() < target.getEnergy() - 0.3, name + " spent no energy");
		// Exactly one projectile, of the expected type.
		assertEquals(List.of(launched), state.getProjectiles().stream().map(Object::getClass).toList(), name);
		assertEquals(dropped == null ? List.of() : List.of(dropped), drops, name);
		return state;
	}

	@Test
	void projectileBotsScanDriveShootAndMine() throws Exception {
		Bot bot = (Bot) play(Bot.class, Projectile.class, Mine.class).getPanzers().get(0).getPilot();
		// The base API reports the arena size as a vector whose length is half the maximum
		// diameter.
		assertEquals(Constants.ARENA_MAX_DIAMETER / 2, bot.arenaRadius);
		play(Bot2007.class, Projectile.class, Mine.class);
		play(Bot2008.class, Projectile.class, Mine.class);
		play(Bot2012FH.class, Projectile.class, null);
		play(Bot2013.class, Projectile.class, null);
	}

	@Test
	void missileBotsSteerTheirMissileAndLayTankTraps() throws Exception {
		// Both generations share the missile and tank-trap behaviour.
		for (Class<? extends Pilot> bot : List.of(Bot2009.class, Bot2010.class)) {
			Missile missile = (Missile) play(bot, Missile.class, TankTrap.class).getProjectiles().get(0);
			assertEquals(DESTINATION.toString(), missile.getDestination().toString());
		}
	}

	@Test
	void rocketBotsSteerTheirRocket() throws Exception {
		SimulationState state = play(Bot2011.class, Rocket.class, Mine.class);
		Rocket rocket = (Rocket) state.getProjectiles().get(0);
		assertEquals(BEARING.toString(), rocket.getTargetBearing().toString());
		// The launch in the first step at time 0 reloads the launcher for a rocket's reload time.
		@SuppressWarnings("deprecation")
		double reloaded = state.getPanzers().get(0).getTimeOfLastShot() + Constants.PROJECTILE_RELOADTIME;
		// timeOfLastShot + PROJECTILE_RELOADTIME must equal Rocket.RELOADTIME, so after a rocket
		// the usual next-shot sum yields the rocket's reload time.
		assertEquals(Rocket.RELOADTIME, reloaded, 1e-9);
		rocket = (Rocket) play(Bot2012.class, Rocket.class, null).getProjectiles().get(0);
		assertEquals(BEARING.toString(), rocket.getTargetBearing().toString());
	}
}
