/*
 * Runs the tournament entry point end to end on bots compiled into a temporary folder, then checks
 * the log it writes to the working directory and the replay zips it can save there. Each test
 * compiles sitters or gunners into group subfolders or the folder itself, calls play, and matches
 * the log with fixed strings and regular expressions. A saved replay is read back by taking the
 * first zip entry and deserializing a SimulationRun from it. The class-level timeout applies to
 * each test, since games may run until maxTime.
 */
package belriria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import belriria.simulation.SimulationRun;

@Timeout(120)
class TournamentTest {

	@TempDir
	Path temp;

	/**
	 * Gives a sitter a 500-element array field, so it is the heavier of two bots that otherwise
	 * behave alike.
	 */
	private static final String BALLAST = " double[] ballast = new double[500];";

	/**
	 * The same round count is passed for the preliminaries and the finals. The argument order is
	 * the one the usage text in the last test names: bot path, rounds, final rounds, maxTime and
	 * saveReplays. The log is read from the working directory, not from temp.
	 */
	private String play(String rounds, String maxTime, boolean saveReplays) throws Exception {
		Tournament.tournamentMode(new String[] { "tournament", temp.toString(), rounds, rounds, maxTime, Boolean.toString(saveReplays) });
		return Files.readString(new File("tournament.log").toPath());
	}

	/**
	 * listFiles returns null when the folder cannot be listed; an empty array lets callers loop
	 * without a check.
	 */
	private static File[] replays() {
		File[] zips = new File(".").listFiles((dir, name) -> name.endsWith(".zip"));
		return zips == null ? new File[0] : zips;
	}

	@Test
	void preliminariesAndFinalsRunToTheOverallWinner() throws Exception {
		// Removes zips left by earlier runs, so the later count of five sees only the replays of
		// this test.
		for (File old : replays()) {
			old.delete();
		}
		// Sitters never hurt each other: every game ends at maxTime and the lighter bot wins the tie.
		TestBots.compile(temp.resolve("groupA").toFile(), TestBots.sitter("LightA", ""), TestBots.sitter("HeavyA", BALLAST));
		TestBots.compile(temp.resolve("groupB").toFile(), TestBots.sitter("LightBee", ""), TestBots.sitter("HeavyB", BALLAST));
		// This bot sits in the bot folder itself, beside the group folders, and the standings
		// expect it last.
		TestBots.compile(temp.toFile(), TestBots.sitter("RootHeavy", BALLAST));

		// One round each, a maxTime of 1 second, with replays saved.
		String log = play("1", "1", true);

		assertTrue(log.contains("Encounter 1 of 1: HeavyA vs LightA"), log);
		assertTrue(log.contains("Encounter result 0:1  -  loser: HeavyA  -  winner: LightA"), log);
		assertTrue(log.contains("Encounter 1 of 1: HeavyB vs LightBee"), log);
		assertTrue(log.contains("Number of Bots in tournament: 3"), log);
		// Tab-separated standings rows: rank, a number and the bot name.
		assertTrue(log.contains("1\t2\tLightA\n2\t1\tLightBee\n3\t0\tRootHeavy"), log);
		assertTrue(log.contains("<table"), log);
		assertTrue(log.trim().endsWith("OVERALL WINNER IS LightA"), log);

		// Matches one result line per game: the end time in seconds, then each bot with 100% and a
		// number after it (groups 3 and 5).
		Matcher game = Pattern.compile("(?m)^([\\d.]+)s  (\\w+):100%:(\\d+)  (\\w+):100%:(\\d+)$").matcher(log);
		int games = 0;
		while (game.find()) {
			games++;
			double time = Double.parseDouble(game.group(1));
			// Games end at maxTime 1, and the last step may carry the time past it by less than
			// 0.05.
			assertTrue(time >= 1.0 && time < 1.05, game.group());
			assertTrue(Integer.parseInt(game.group(3)) > 0 && Integer.parseInt(game.group(5)) > 0, game.group());
		}
		assertEquals(5, games, log);

		File[] zips = replays();
		assertEquals(5, zips.length);
		for (File zip : zips) {
			try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
				zis.getNextEntry();
				SimulationRun run = (SimulationRun) new ObjectInputStream(zis).readObject();
				assertEquals(2, run.getSimulationState(0).getPanzers().size());
				assertTrue(run.getStateCount() > 25);
			}
			zip.delete();
		}
	}

	@Test
	void aDestroyedBotIsLoggedDeadAndLoses() throws Exception {
		// The gunner narrows its scan onto the sitter and fires; 60 seconds leaves time for the
		// sitter to be destroyed.
		TestBots.compile(temp.resolve("duel").toFile(), TestBots.gunner("Gunner"), TestBots.sitter("Target", ""));

		String log = play("1", "60", false);

		// A destroyed bot shows DESTROYED and DEAD in place of the values a living bot shows.
		assertTrue(Pattern.compile("Gunner:\\d+%:\\d+  Target:DESTROYED%:DEAD").matcher(log).find(), log);
		assertTrue(log.contains("WINNER IS Gunner"), log);
	}

	@Test
	void finalistsOfOneClassAreScoredByTheirOwnPanzers() throws Exception {
		// Every other instance only sits, so in the finals one twin shoots and the other sits.
		String twin = TestBots.gunner("Twin").replace("  protected void actions() {\n",
				"  static int made; boolean shooter = made++ % 2 == 0;\n  protected void actions() {\n    if (!shooter) return;\n");
		// The same class in both groups makes both group winners Twin. The static counter
		// alternates between instances, so every other instance shoots.
		TestBots.compile(temp.resolve("groupA").toFile(), twin);
		TestBots.compile(temp.resolve("groupB").toFile(), twin);

		String log = play("1", "60", false);

		assertTrue(log.contains("Encounter 1 of 1: Twin vs Twin"), log);
		// Accepts either order: the first Twin alive and the second destroyed, or the reverse,
		// whichever instance was the shooter.
		assertTrue(Pattern.compile("Twin:(\\d+%:\\d+  Twin:DESTROYED|DESTROYED%:\\w+  Twin:\\d+)%").matcher(log).find(), log);
	}

	@Test
	void tooFewArgumentsPrintTheUsage() {
		// System.err is swapped to capture the usage text and restored in finally, so later tests
		// get the real stream even if tournamentMode throws.
		PrintStream err = System.err;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setErr(new PrintStream(text, true));
		try {
			// Four arguments, one fewer than the five required ones.
			Tournament.tournamentMode(new String[] { "tournament", temp.toString(), "1", "1" });
		} finally {
			System.setErr(err);
		}
		assertTrue(text.toString().contains("'tournament <botPath> <rounds> <roundsFinal> <maxTime> [<saveReplays>]'"), text.toString());
		// The usage names the mode without a leading dash.
		assertFalse(text.toString().contains("-tournament"));
	}
}
