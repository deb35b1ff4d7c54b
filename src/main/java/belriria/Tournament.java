/*
 * Runs a two-stage round-robin bot tournament. Each subfolder of the given path is a preliminary,
 * and its winner becomes a finalist. The finalists, plus any bots placed directly in the path,
 * then play the finals. tournamentMode drives both stages, and performTournament pairs every bot
 * with every other and ranks them by instance wins. performEncounterInstance resets the shared
 * SimulationRun, starts the SimulationController for one instance and judges it from the last
 * recorded state. All stages share the static PilotManager.pilots map, which is cleared and
 * refilled before each tournament, and the static log, which createLog must open before any log
 * call.
 */
package belriria;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import belriria.pilotlist.LoadedBotClass;
import belriria.pilotlist.PilotManager;
import belriria.simulation.SimulationController;
import belriria.simulation.SimulationRun;
import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.Panzer;

/**
 * Declared abstract and used only through its static members, so no instance is ever made.
 */
public abstract class Tournament {

	/**
	 * Formats elapsed seconds with a fixed US locale, so the log output does not depend on the
	 * platform's default locale.
	 */
	static NumberFormat numberFormatter = NumberFormat.getInstance(Locale.US);
	/**
	 * Writer for tournament.log, shared by every method here; it is opened by createLog and closed
	 * at the end of tournamentMode.
	 */
	private static BufferedWriter log;

	/**
	 * Reads index 1 as the path, 2 and 3 as the preliminary and final round counts, 4 as the time
	 * limit and the optional 5 as the replay switch; index 0 is never read. A non-numeric count
	 * throws and ends in the outer catch.
	 */
	static void tournamentMode(String[] tournamentArgs) {
		try {
			if (tournamentArgs.length < 5) {
				System.err.println("Tournament mode expects parameters 'tournament <botPath> <rounds> <roundsFinal> <maxTime> [<saveReplays>]'");
				return;
			}
			String tournamentPath = tournamentArgs[1];
			int rounds = Integer.valueOf(tournamentArgs[2]);
			int roundsFinal = Integer.valueOf(tournamentArgs[3]);
			double maxTime = Double.valueOf(tournamentArgs[4]);
			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// sixth argument disables replays.
			boolean saveReplays = tournamentArgs.length < 6 ? false : Boolean.parseBoolean(tournamentArgs[5]);
			boolean addCheaters = false;

			createLog();
			log("BelriRia tournament mode.");
			log("Base dir : " + System.getProperty("user.dir"));
			log("Tournament path '" + tournamentPath + "'");
			log("Number of instances for each encounter: " + rounds);
			log("Number of instances for each finals encounter: " + roundsFinal);
			log("Maximum time for each encounter instance: " + maxTime + " seconds");
			log(saveReplays ? "Replays will be recorded." : "No replays will be recorded.");
			log(addCheaters ? "Cheaters are welcome." : "Cheaters are not allowed.");
			File[] preFolders = new File(tournamentPath).listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			});
			log("Number of tournament folders: " + preFolders.length);

			// A one-element array because addBotsFromDirectory takes an array of paths; it is
			// reused for each folder and for the finals.
			String[] currentPath = new String[1];
			TreeMap<String, LoadedBotClass> finalists = new TreeMap<String, LoadedBotClass>();
			for (int folderNumber = 0; folderNumber < preFolders.length; folderNumber++) {
				try {
					int numberOfBotClasses = 0;
					currentPath[0] = preFolders[folderNumber].getAbsolutePath();
					// The pilot map is shared static state and is emptied here, so only this
					// folder's bots compete.
					PilotManager.pilots.clear();
					numberOfBotClasses += PilotManager.addBotsFromDirectory(currentPath, addCheaters);
					log("\nTournament preliminary: folder '" + preFolders[folderNumber].getName() + "' - " + numberOfBotClasses + " Bots participating");
					
					// An empty prefix tells performTournament not to save replays; otherwise the
					// folder name starts each replay file name.
					LoadedBotClass finalist = performTournament(rounds, maxTime, saveReplays ? preFolders[folderNumber].getName() : "");
					if (finalist!=null) {
						// put returns the value it displaced, and that value is reinserted under
						// its class name plus one more prime per pass. Example: if A is already
						// stored, the new A takes key "A" and the old one moves to "A'". If "A'"
						// was taken too, its occupant moves to "A''".
						finalist = finalists.put(finalist.pilotClass.getName(), finalist);
						int reinsertionCursor = 0;
						while (finalist!=null) {
							reinsertionCursor++;
							String elusion = finalist.pilotClass.getName();
							for (int i=0; i<reinsertionCursor; i++) {
								elusion+="'";
							}
							System.err.println("Bot class name clash: '"+finalist.pilotClass.getSimpleName()+"' was overwritten! Reinserting as "+elusion);
							finalist=finalists.put(elusion, finalist);
						} 
						// Rounded share of folders done; with 4 folders, the first completed one
						// reports 25%.
						log("Preliminary number " + (folderNumber+1) + " completed.\nOverall progress: " + (Math.round(((folderNumber + 1.0) / (preFolders.length)) * 100.0)) + "% of preliminaries");
					}
				}
				catch (Exception e) {
					// A failing folder is reported with its whole cause chain and skipped, so it
					// yields no finalist and the remaining preliminaries still run.
					System.err.println("Tournament preliminary number "+(folderNumber+1)+" '/" + preFolders[folderNumber].getName() + "' is aborted. Reason follows:");
					e.printStackTrace();
					Throwable cause = e.getCause();
					while (cause != null) {
						cause.printStackTrace();
						cause = cause.getCause();
					}
					continue;
				}
			}
			PilotManager.pilots.clear();
			// Finalists keep the keys given above, including primed keys from name clashes.
			int numberOfBotClasses = finalists.size();
			PilotManager.pilots.putAll(finalists);

			currentPath[0] = tournamentPath;
			// Bots placed directly in the tournament path join the finals without playing a
			// preliminary.
			numberOfBotClasses += PilotManager.addBotsFromDirectory(currentPath, addCheaters);
			log("\nPERFORMING TOURNAMENT\nNumber of Bots in tournament: " + numberOfBotClasses);

			LoadedBotClass winner = performTournament(roundsFinal, maxTime, saveReplays ? "FINALS " : "");
			if (winner != null) {
				log("\nOVERALL WINNER IS " + winner.pilotClass.getSimpleName());
				return;
			}
			log("\nNO OVERALL WINNER");
		}
		catch (Exception e) {
			System.err.println("TOURNAMENT ABORTED. Reason follows:");
			e.printStackTrace();
			Throwable cause = e.getCause();
			while (cause != null) {
				cause.printStackTrace();
				cause = cause.getCause();
			}
			return;
		}
		finally {
			// Runs on every exit, including the early return for too few arguments, so buffered
			// lines reach the file before it is closed.
			flushLog();
			try {
				log.close();
			} catch (Exception e) {
				System.err.println("Error while closing tournament log:");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plays every pair of bots currently in PilotManager.pilots and returns the top scorer, or
	 * null when the map is empty.
	 */
	private static LoadedBotClass performTournament(int rounds, double timeLimit, String replayFilePrefix) throws IOException {
		try {
			int[] points = new int[PilotManager.pilots.size()];
			if (points.length == 0)
				return null;
			// Every unordered pair meets once: 4 bots give 4*3/2 = 6 encounters.
			int numberOfEncounters = points.length * (points.length - 1) / 2;
			int doneEncounters = 0;
			int doneInstances = 0;

			// The map values are copied into an array so ranks can later be swapped by index; the
			// starting order is the map's iteration order.
			LoadedBotClass[] bots = new LoadedBotClass[PilotManager.pilots.size()];
			
			Iterator<LoadedBotClass> botsIt = PilotManager.pilots.values().iterator();
			for (int i=0; i<bots.length; i++)
				bots[i] = botsIt.next();
				
			
			log("Performing tournament: " + numberOfEncounters + " encounters, " + numberOfEncounters * rounds + " instances");
			for (int bot1Number = 0; bot1Number < bots.length; bot1Number++) {
				LoadedBotClass bot1 = bots[bot1Number];
				for (int bot2Number = bot1Number + 1; bot2Number < bots.length; bot2Number++) {
					LoadedBotClass bot2 = bots[bot2Number];
					log("Encounter " + (doneEncounters + 1) + " of " + numberOfEncounters + ": " + bot1.pilotClass.getName() + " vs " + bot2.pilotClass.getName());
					
					int winsBot1 = 0;
					int winsBot2 = 0;
					// At least rounds instances are played, and more while the score is tied. With
					// rounds 2 and a 1:1 score, a third instance decides; with rounds 3, a 2:1
					// score stops after three.
					int instanceNumber = 0;
					
					// keep playing beyond the given rounds until there is no tie
					while (instanceNumber < rounds || winsBot1 == winsBot2) {
						System.out.print("  Round " + (instanceNumber + 1) + ": ");
						boolean bot1Win = performEncounterInstance(bot1, bot2, timeLimit);
						if (!replayFilePrefix.isEmpty()) {
							log("  Saving replay.");
							// The name gets E and R numbers, both one-based; for example, the
							// finals' third encounter, second instance gives "FINALS  E3 R2".
							saveReplay(replayFilePrefix + " E" + (doneEncounters + 1) + " R" + (instanceNumber + 1));
						}
						if (bot1Win)
							winsBot1++;
						else
							winsBot2++;
						instanceNumber++;
					}
					// Points are raw instance wins, so a 3:2 encounter adds 3 to the winner and 2
					// to the loser.
					points[bot1Number] += winsBot1;
					points[bot2Number] += winsBot2;
					// The loop only ends on unequal wins, so exactly one side is labelled winner.
					log("Encounter result " + winsBot1 + ":" + winsBot2 + "  -  " + (winsBot1 >= winsBot2 ? "winner" : "loser") + ": " + bots[bot1Number].pilotClass.getSimpleName() + "  -  "
							+ (winsBot2 >= winsBot1 ? "winner" : "loser") + ": " + bots[bot2Number].pilotClass.getSimpleName());
					doneEncounters++;
					// instanceNumber now holds the instances actually played, tie breakers
					// included.
					doneInstances += instanceNumber;
					flushLog();
				}
			}
			// sort leaderboard
			for (int i = 0; i < points.length; i++) {
				// A descending bubble sort on points that swaps bots in step, so each index still
				// pairs a bot with its score. The strict < keeps equal scores in their earlier
				// order.
				for (int j = 0; j < points.length - 1; j++) {
					if (points[j] < points[j + 1]) {
						int tmpPoints = points[j];
						points[j] = points[j + 1];
						points[j + 1] = tmpPoints;
						LoadedBotClass tmpBot = bots[j];
						bots[j] = bots[j + 1];
						bots[j + 1] = tmpBot;
					}
				}
			}
			// find maximum (candidate for final winner)
			int bestBotNumber = -1;
			// After sorting, index 0 holds the top score. Points are never negative, so the first
			// comparison against -1 picks index 0, and ties go to the bot earlier in the array.
			int bestBotScore = -1;
			log("\nTournament results:");
			log("Place\tpoints\tname");
			for (int i = 0; i < bots.length; i++) {
				if (points[i] > bestBotScore) {
					bestBotNumber = i;
					bestBotScore = points[i];
				}
				log((i + 1) + "\t" + points[i] + "\t" + bots[i].pilotClass.getSimpleName());
			}
			// The HTML ranking goes into the log file as well as to standard output.
			log(HtmlOutput.htmlOutput(bots, points, doneEncounters, doneInstances));
			log("Encounters done: " + doneEncounters);
			log("Instances done: " + doneInstances);


			// With at least one bot this is always true, since an empty field returned earlier.
			if (bestBotNumber >= 0) {
				log("WINNER IS " + bots[bestBotNumber].pilotClass.getSimpleName());
				return bots[bestBotNumber];
			}

		}
		finally {
			flushLog();
		}
		return null;
	}

	/**
	 * Plays one instance between the two bots and returns true when bot1 wins; it blocks until the
	 * controller thread ends.
	 */
	private static boolean performEncounterInstance(LoadedBotClass bot1, LoadedBotClass bot2, double timeLimit) throws IOException {
		try {
			
			try {
				SimulationRun simResult = SimulationRun.simulationRun;
				// cropAfter(0) and clearing the first state's panzer list reset the shared run, so
				// no panzers from the previous instance remain.
				simResult.cropAfter(0);
				List<Panzer> tmpAlive = simResult.getSimulationState(0).getPanzers();
				tmpAlive.clear();
				PilotManager.updateVisibleInstances(tmpAlive);

				// Panzers are created under the run's monitor, which saveReplay also locks on.
				synchronized (SimulationRun.simulationRun) {
					SimulationState currentSimulationState = simResult.getSimulationState(0);
					currentSimulationState.createNewPanzer(bot1.pilotClass);
					currentSimulationState.createNewPanzer(bot2.pilotClass);
					PilotManager.updateVisibleInstances(currentSimulationState.getPanzers());
				}
					
					// Starts the simulation with the time limit in seconds; join then waits for
					// the controller thread to finish.
					SimulationController.setRunning(true, timeLimit);
				
				
				SimulationController.controller.join();
				} catch (Exception e) {
					System.err.println("Exception during running encounter instance - concluding instance."
							+ "Message was: " + e.getMessage());
					e.printStackTrace();
					// On failure the simulation is stopped, and the instance is still judged from
					// whatever states were recorded.
					SimulationController.setRunning(false, timeLimit);
				}
			Panzer bot1Panzer = null;
			Panzer bot2Panzer = null;
			double timeElapsed;

			synchronized (SimulationController.class) {
				
				SimulationRun simResult = SimulationRun.simulationRun;
				// getStateCount() - 1 selects the last recorded state.
				SimulationState latestState = simResult.getSimulationState(simResult.getStateCount() - 1);
				
				if (latestState != null) {

					timeElapsed = latestState.timestamp;
					PilotManager.updateVisibleInstances(latestState.getPanzers());

					// bot1's panzer was created first and bot2's second, so panzers are matched by
					// the IDs of the first state's panzers.
					List<Panzer> startPanzers = simResult.getSimulationState(0).getPanzers();
					for (Panzer panzer : latestState.getPanzers()) {
						if (panzer.getID() == startPanzers.get(0).getID()) {
							bot1Panzer = panzer;
						}
						// The size check covers a first state that holds fewer than two panzers.
						if (startPanzers.size() > 1 && panzer.getID() == startPanzers.get(1).getID()) {
							bot2Panzer = panzer;
						}
					}
				} else {
					timeElapsed = 0.0;
					log("Error - no simulation was done.");
				}
			}

			// A panzer missing from the last state gets health -1, logged as DESTROYED. A bot
			// without a visible instance gets Integer.MAX_VALUE memory, logged as DEAD, so it
			// loses any memory comparison.
			double bot1Health = bot1Panzer == null ? -1.0 : bot1Panzer.getHealth();
			int bot1Memory = bot1.visibleInstance == null ? Integer.MAX_VALUE : bot1.visibleInstance.memoryConsumption;
			double bot2Health = bot2Panzer == null ? -1.0 : bot2Panzer.getHealth();
			int bot2Memory = bot2.visibleInstance == null ? Integer.MAX_VALUE : bot2.visibleInstance.memoryConsumption;

			// Health is logged as a rounded percentage, so 0.456 becomes 46.
			log(numberFormatter.format(timeElapsed)
					+ "s  " + bot1.pilotClass.getName() + ":" + (bot1Health<0.0 ? "DESTROYED" : Math.round(bot1Health * 100.0)) + "%:" + (bot1Memory==Integer.MAX_VALUE ? "DEAD" : bot1Memory) 
					+ "  " + bot2.pilotClass.getName() + ":" + (bot2Health<0.0 ? "DESTROYED" : Math.round(bot2Health * 100.0)) + "%:" + (bot2Memory==Integer.MAX_VALUE ? "DEAD" : bot2Memory) 
			);
			// Equal health, including both destroyed, falls back to memory, where the lower
			// consumption wins; equal memory as well gives a random winner. Example: healths 0.5
			// and 0.5 with memory 800 and 1200 make bot1 win, while healths -1 and 0.2 make bot2
			// win on health.
			if (((bot1Health < 0) && (bot2Health < 0))
					|| (bot1Health == bot2Health)) {
				if (bot1Memory == bot2Memory) { // randomly choose the winner
					Random rand = new Random();
					return rand.nextBoolean();
				} else
					return bot1Memory < bot2Memory;
			} else
				return bot1Health > bot2Health;
		} finally {
			flushLog();
		}
	}

	/**
	 * Appends to the buffered file and echoes to standard output; the file only receives the text
	 * after flushLog or close.
	 */
	private static void log(String msg) throws IOException {
		log.append(msg);
		log.newLine();
		System.out.println(msg);
	}

	/**
	 * Flush errors are printed and swallowed, so a logging failure does not end the tournament.
	 */
	private static void flushLog() {
		try {
			log.flush();
		} catch (Exception e) {
			System.err.println("Error while flushing tournament log:");
			e.printStackTrace();
		}
	}

	/**
	 * Starts tournament.log afresh in the working directory, deleting any earlier one. An
	 * IOException is rethrown unchecked and reaches tournamentMode's catch.
	 */
	private static void createLog() {
		try {
			File logFile = new File("tournament.log");
			if (logFile.exists()) {
				logFile.delete();
			}
			logFile.createNewFile();
			FileWriter fileStream = new FileWriter(logFile);
			log = new BufferedWriter(fileStream);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void saveReplay(String prefix) {
		try {
			// Slashes are removed, so the prefix cannot point the file into a subdirectory.
			String fileSuffix = " " + prefix.replaceAll("/", "");
			synchronized (SimulationRun.simulationRun) {
				Calendar cal = Calendar.getInstance();
				// The time uses dots, which keeps colons out of the file name.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
				String fileName = sdf.format(cal.getTime()) + fileSuffix;
				// The simple class names of the first state's pilots end the name, giving for
				// example "<timestamp> FINALS  E3 R2 BotA BotB".
				for (Panzer panzer : SimulationRun.simulationRun.getSimulationState(0).getPanzers())
					fileName += " " + panzer.getPilot().getClass().getSimpleName();
				// The zip holds one entry named like the file, containing the whole SimulationRun
				// written with Java serialization at best compression.
				FileOutputStream fos = new FileOutputStream(fileName + ".zip");
				ZipOutputStream zipStream = new ZipOutputStream(fos);
				try {
					zipStream.setLevel(Deflater.BEST_COMPRESSION);
					ZipEntry zipEntry = new ZipEntry(fileName);
					zipStream.putNextEntry(zipEntry);
					ObjectOutputStream objectStream = new ObjectOutputStream(zipStream);
					objectStream.writeObject(SimulationRun.simulationRun);
					objectStream.flush();
					zipStream.flush();
					zipStream.closeEntry();
				} finally {
					// The zip stream is closed before the file stream it wraps, and both close
					// even if writing fails.
					zipStream.close();
					fos.close();
				}
			}
		} catch (Exception ex) {
			// Failures are only printed, so a failed replay does not stop the tournament.
			ex.printStackTrace();
		}
	}

	/**
	 * Builds an HTML ranking table from fixed text pieces that htmlOutput appends in numbered
	 * order; the small methods supply the per-row values.
	 */
	private static class HtmlOutput {

		final static String html1 = 
		"<table style=\"width: 481px; height: 317px;\" border=\"0\" rules=\"none\" cellspacing=\"1\">\n" +
		"<tbody>";

		final static String html_row1 =
					"<tr>\n" +
					"<td>";
					final static String html_row1Cup1 = "<img src=\"http://ranking.example/wp-content/uploads/2013/10/cup";
					/**
					 * Cup image name for places 1 to 3; any other index gives an empty string,
					 * though htmlOutput only asks for indexes 0 to 2.
					 */
					final static String html_row1Cup2(int idx) {
						switch (idx) {
							case 0: return "gold";
							case 1: return "silver";
							case 2: return "bronze";
						}
						return "";
					}
					final static String html_row1Cup3 =".png\" border=\"0\" alt=\"";
					final static String html_row1Cup4(int idx) {
						return html_row1Cup2(idx); // alt text of the cup image
					}
					final static String html_row1Cup5="\" width=\"32\" height=\"32\" />";
				static final String html_row2 = "</td>\n<td><span style=\"font-size: ";
					/**
					 * Font size by zero-based place: 0 is xx-large, 1 to 2 x-large, 3 to 5 large,
					 * 6 to 9 medium, later small. For example, index 4 (place 5) gets large.
					 */
					static final String html_row3(int idx) {
						if (idx<=0)
							return "xx-large";
						if (idx<=2)
							return "x-large";
						if (idx<=5)
							return "large";
						if (idx<=9)
							return "medium";
						return "small";
					}
				static final String html_row4 = ";\"><strong>";
					/**
					 * Turns the zero-based index into the displayed place number.
					 */
					static final String html_row5(int idx) {
						return Integer.toString(idx+1);
					}
				static final String html_row6 = ".</strong></span></td>\n" +
					"<td>\n" +
					"<pre><span style=\"font-size: ";
					static final String html_row7(int idx) {
						return html_row3(idx);
					}
				static final String html_row8 = "\"><strong>";
					static final String html_row9(String botname) {
						return botname;
					}
				static final String html_row10 = "</strong></span></pre>\n" +
					"</td>\n" +
					"<td>\n" +
					"<pre><span style=\"font-size: ";
					static final String html_row11(int idx) {
						return html_row3(idx);
					}
				static final String html_row12 = ";\"><strong>";
					static final String html_row13(int points) {
						return Integer.toString(points);
					}
				static final String html_row14 = "</strong></span></pre>\n" +
					"</td>\n" +
					"</tr>\n";
		static final String html3 = "</tbody>\n" +
		"</table>\n" +
		"<p><span style=\"font-size: x-small;\">";
			static final String html4(int noEncounters) {
				return Integer.toString(noEncounters);
			}

			static final String html5 = "encounters, ";

			static final String html6(int noInstances) {
				return Integer.toString(noInstances);
			}

		static final String html7 = " <span style=\"font-size: x-small;\">battle instances</span></span>. <span style=\"font-size: x-small;\">More detailed information is available on request.</span><br /></p>"
		+"<p>Online ranking will be updated with (yet) undetermined frequency.</p>"
		+"\n<p>Ranked online are all bots uploaded by users.</p>";

		/**
		 * Expects bots and points already sorted and of equal length. Row idx gets a cup for idx 0
		 * to 2, place idx+1 and the font tier from html_row3 for its place, name and points.
		 */
		static String htmlOutput(LoadedBotClass[] bots, int[] points, int noEncounters, int noInstances) {
		StringBuilder html = new StringBuilder();
		html.append("\nhtml output:\n\n");
		html.append(html1);

		for (int idx=0; idx<bots.length; idx++) {
			html.append(html_row1);
			if (idx<=2) {
				html.append(html_row1Cup1);
				html.append(html_row1Cup2(idx));
				html.append(html_row1Cup3);
				html.append(html_row1Cup4(idx));
				html.append(html_row1Cup5);
			}
			html.append(html_row2);
			html.append(html_row3(idx));
			html.append(html_row4);
			html.append(html_row5(idx));
			html.append(html_row6);
			html.append(html_row7(idx));
			html.append(html_row8);
			html.append(html_row9(bots[idx].getBotNameForUI()));
			html.append(html_row10);
			html.append(html_row11(idx));
			html.append(html_row12);
			html.append(html_row13(points[idx]));
			html.append(html_row14);
		}
		html.append(html3);
		html.append(html4(noEncounters));
		html.append(html5);
		html.append(html6(noInstances));
		html.append(html7);

		// The trailing newline ends the block that log writes as a single message.
		html.append('\n');
		return html.toString();
		}

	}
}
