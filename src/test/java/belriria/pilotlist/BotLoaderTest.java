/*
 * Checks which compiled classes PilotManager loads from bot folders and how it names them. Each
 * test compiles sources with TestBots into a temporary subfolder, loads the folder and checks the
 * returned count and the static pilots map, which is cleared before each test so counts start from
 * zero.
 */
package belriria.pilotlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belriria.TestBots;

class BotLoaderTest {

	@TempDir
	Path temp;

	@BeforeEach
	void clearBots() {
		PilotManager.pilots.clear();
	}

	/**
	 * Compiles the sources, loads the folder and checks the count it returns; the path is returned
	 * so a test can load the same folder again.
	 */
	private String load(String folder, boolean addCheaters, int expectedCount, String... sources) throws Exception {
		File dir = TestBots.compile(temp.resolve(folder).toFile(), sources);
		assertEquals(expectedCount, PilotManager.addBotsFromDirectory(new String[] { dir.getPath() }, addCheaters));
		return dir.getPath();
	}

	@Test
	void botsInAFolderAreLoadedAndCounted() throws Exception {
		load("bots", true, 2, TestBots.sitter("LoadedOne", ""), TestBots.sitter("LoadedTwo", ""));
		assertEquals(Set.of("LoadedOne", "LoadedTwo"), PilotManager.pilots.keySet());
		// A bot without the cheater mark is shown under its class name alone.
		assertEquals("LoadedOne", PilotManager.pilots.get("LoadedOne").getBotNameForUI());
	}

	@Test
	void classPathFoldersAreCounted() {
		TestBots.classPathFoldersOnly();
		int count = PilotManager.addBotsFromClasspath(true);
		assertTrue(PilotManager.pilots.keySet().containsAll(Set.of("YellowBelly", "TurnaboutBore", "RuchetarioMk3")));
		// The count equals the map size only because the map was cleared before the test.
		assertEquals(PilotManager.pilots.size(), count);
	}

	@Test
	void reflectionIsBannedInTournamentsAndMarkedInTheWindow() throws Exception {
		// The extra method reaches into java.lang.reflect.
		String cheater = TestBots.sitter("Peeker", " Object peek() throws Exception { return java.lang.reflect.Array.get(new int[1], 0); }");
		// Loaded with addCheaters false, the bot is rejected, so the count is 0 and nothing is
		// added.
		String folder = load("cheater", false, 0, cheater);
		assertTrue(PilotManager.pilots.isEmpty());
		// The same folder with addCheaters true loads the bot and marks its name.
		assertEquals(1, PilotManager.addBotsFromDirectory(new String[] { folder }, true));
		assertEquals("Peeker (cheater)", PilotManager.pilots.get("Peeker").getBotNameForUI());
	}

	@Test
	void classesThatCannotPlayAreSkipped() throws Exception {
		// A class that is not a pilot, an abstract bot, and a bot with a field of type Object:
		// none of them is loaded.
		load("misfits", true, 0,
				"public class NotAPilot implements java.io.Serializable {}",
				"public abstract class HalfBot extends belriria.simulation.simulationObjects.JRobot2009 {}",
				TestBots.sitter("Unserializable", " Object lock = new Object();"));
		assertTrue(PilotManager.pilots.isEmpty());
	}

	@Test
	void aNameThatIsNoFolderThrows() throws Exception {
		File file = temp.resolve("plain.txt").toFile();
		assertTrue(file.createNewFile());
		// A plain file in place of a folder throws, and no bot named after the file is added.
		assertThrows(IllegalStateException.class, () -> PilotManager.addBotsFromDirectory(new String[] { file.getPath() }, true));
		assertFalse(PilotManager.pilots.containsKey("plain"));
	}
}
