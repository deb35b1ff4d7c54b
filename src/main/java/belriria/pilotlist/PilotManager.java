package belriria.pilotlist;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import belriria.simulation.simulationObjects.Panzer;
import belriria.simulation.simulationObjects.Pilot;

/**
 * Registry of loaded bot classes. Every method here locks the shared map itself, so callers need
 * no lock of their own.
 */
public class PilotManager {
	
	private static final long serialVersionUID = -771139864041872337L;
	
	/**
	 * Sorted by its String key. All reads and writes in this class happen inside synchronized
	 * blocks on this map.
	 */
	public static final TreeMap<String, LoadedBotClass> pilots = new TreeMap<String, LoadedBotClass>();
	
	/**
	 * This method loads bot classes from the system class path and adds
	 * them to the master bot list.
	 * 
	 * @param addCheaters
	 *            Whether or not to add these Pilots to the cheater bot list.
	 * @return The number of bot classes loaded from class path folders and archives by this method.
	 */
	public static int addBotsFromClasspath(boolean addCheaters) {

		// result
		int numberOfBotClasses = 0;

		// synchronize on the list so that it won't
		// be concurrently modified.
		synchronized (PilotManager.pilots) {

			// get the system classpath
			StringTokenizer stk = new StringTokenizer(System.getProperty("java.class.path"), System.getProperty("path.separator"));

			// cycle through the classpath elements
			while (stk.hasMoreTokens()) {
				// Each classpath element is tried in turn. Directories go to BotLoader and
				// anything else is opened as a zip archive.
				String botPath = stk.nextToken();
				File f = new File(botPath);
				if (f.isDirectory()) {

					// perhaps BelriRia itself is in the classpath and the bots
					// are
					// in a subdirectory (e.g. when started from Eclipse).
					// If so, load the Pilots from there.
					numberOfBotClasses += BotLoader.loadBots(botPath, addCheaters);

				} else {
					try (ZipFile zipFile = new ZipFile(botPath)) {
						// this is a .jar file
						// open it; it is closed when its entries are read

						// get the table of contents (toc)
						Enumeration<? extends ZipEntry> entries = zipFile.entries();

						// cycle through the .jar entries
						while (entries.hasMoreElements()) {
							ZipEntry zipEntry = entries.nextElement();
							// Only top-level entries are considered. A class inside a package has
							// a '/' in its entry name, so only default-package classes can be
							// picked up from archives.
							if (zipEntry.isDirectory() || zipEntry.getName().contains("/"))
								// it's a directory or an entry in a
								// subdirectory, disregard it
								continue;
							else {
								if (zipEntry.getName().endsWith(".class")) {
									String className = zipEntry.getName();
									// Turns an entry name such as "Foo.class" into the class name
									// "Foo".
									className = className.replace(".class", "");
									// Only classes that maybeAddBotClass accepts are counted.
									if (BotLoader.maybeAddBotClass(className, addCheaters))
										numberOfBotClasses++;
								}
							}
						}
					} catch (IOException e) {
						// An element that cannot be opened as an archive is reported, and the loop
						// goes on with the next element.
						System.err.println("Error while trying to load bots " + "from the location " + botPath + ":");
						e.printStackTrace();
					}
				}
			}
			return numberOfBotClasses;
		}
	}

	/**
	 * This method adds the bot classes in the specified classpath directory to
	 * the master bot list.
	 * 
	 * @param botPaths
	 *            An array of absolute paths to the base of the classpath.
	 * @param addCheaters
	 *            Whether or not to add the Pilots to the Cheater bot list, too.
	 * @return The number of bot classes loaded by this method.
	 */
	public static int addBotsFromDirectory(String[] botPaths, boolean addCheaters) {
		// result
		int numberOfBotClasses = 0;

		// synchronize on the list so that it won't
		// be concurrently modified.
		synchronized (PilotManager.pilots) {

			for (String botPath : botPaths) {
				// A null or non-directory path throws. Paths earlier in the array stay loaded, but
				// their count is lost.
				if (botPath != null && new File(botPath).isDirectory()) {
					numberOfBotClasses += BotLoader.loadBots(botPath, addCheaters);
				} else {
					throw new IllegalStateException("\"" + botPath + "\" is not a valid directory!");
				}
			}
			return numberOfBotClasses;
		}
	}

	/**
	 * Clears every visible instance first, so classes without a live Panzer end up null. When
	 * several Panzers share a class, the last one in the list wins.
	 */
	public static void updateVisibleInstances(List<Panzer> panzers) {
		synchronized (PilotManager.pilots) {
			for (LoadedBotClass lbc : PilotManager.pilots.values()) {
				lbc.visibleInstance = null;
			}

			for (Panzer panzer : panzers) {
				Class<? extends Pilot> pilotClass = panzer.getPilot().getClass();
				for (LoadedBotClass lbc : PilotManager.pilots.values()) {
					// Exact class match: a subclass of a loaded bot class does not match.
					if (pilotClass.equals(lbc.pilotClass)) {
						lbc.visibleInstance = panzer.getPilot();
					}
				}
			}
		}
	}

}
