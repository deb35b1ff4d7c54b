package belriria.simulation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import belriria.simulation.simulationObjects.Collision;
import belriria.simulation.simulationObjects.Constants;
import belriria.simulation.simulationObjects.MotionTargetLaunchable;
import belriria.simulation.simulationObjects.MotionTargetPanzer;
import belriria.simulation.simulationObjects.Panzer;
import belriria.simulation.simulationObjects.Pilot;
import belriria.simulation.simulationObjects.PilotCommandProcessor;
import belriria.simulation.simulationObjects.ScanFan;
import belriria.simulation.simulationObjects.droppables.Droppable;
import belriria.simulation.simulationObjects.launchables.Launchable;
import belriria.utils.Angle;
import belriria.utils.Scan;
import belriria.utils.Vector;

/**
 * The main physics engine.
 */
public final class Simulation {
	/**
	 * A singleton that processes the individual Pilot commands on a separate
	 * Thread, monitoring their speed.
	 */
	static PilotCommandProcessor pilotCommandProcessor = null;

	/**
	 * Advances the simulation system by elapsedTime seconds.
	 * 
	 * @param state
	 *            The current SimulationState's state.
	 * @param elapsedTime
	 *            The time to advance the simulation 's time.
	 */
	static void progress(SimulationState state, double elapsedTime) {
		// One step runs entirely under the run's lock, so others holding that lock never see a
		// partly advanced state.
		synchronized (SimulationRun.simulationRun) {
			// Charge up all Panzers' energy bank:
			for (Panzer panzer : state.panzers) {
				// For example, a 0.04 s step adds 0.012 energy.
				panzer.chargeEnergy(Constants.PANZER_ENERGY_PER_SECOND * elapsedTime);
			}

			for (Panzer panzer : state.panzers) {
				// Proximity scans run before pilot commands, so the Pilots act on this step's
				// results.
				panzer.setProximityScanLaunchable(performProximityScanLaunchable(state, panzer));
				panzer.setProximityScanDroppable(performProximityScanDroppable(state, panzer));

				// From the scanner's command method:
				Angle scanCommand = panzer.getScanDirection();
				// The scan only happens if a direction is set and depleteEnergyBulky reports that
				// the scan energy was taken.
				if (scanCommand != null && panzer.depleteEnergyBulky(Constants.SCAN_ENERGY_COMSUMPTION)) {
					// TODO tune the scanner energy consumption.
					Angle scanAperture = panzer.getScanAperture().mult(0.5);
					// Half the aperture goes on each side. Direction 90° with aperture 20° gives a
					// fan from 80° to 100°, normalized so it may wrap past 0°.
					SortedMap<Double, Panzer> scanResult = performScan(state, panzer, scanCommand.sub(scanAperture).normalize(), scanCommand.add(scanAperture).normalize());
					// A distance of 0 means no Panzer was found in the fan.
					double distanceToTarget = 0;
					if (scanResult.size() > 0)
						distanceToTarget = scanResult.firstKey();
					Scan lastScan = new Scan(scanCommand, scanAperture.mult(2), distanceToTarget, panzer.getPos(), state.timestamp);
					panzer.setLastScan(lastScan);
				}
			}

			// PROCESS PILOT COMMANDS
			for (int i = 0; i < state.panzers.size(); i++) {
				Panzer panzer = state.panzers.get(i);
				// Created lazily, and created again after a hang, because the hung processor is
				// set to null below.
				if (pilotCommandProcessor == null) {
					pilotCommandProcessor = new PilotCommandProcessor();
					pilotCommandProcessor.start();
				}
				// Wait until the Thread is launched.
				while (!pilotCommandProcessor.isAlive())
					Thread.yield();

				try {
					pilotCommandProcessor.newJob(panzer, state.timestamp, Thread.currentThread());

					// Wait at most 50 ms for the job to be done; a hanging
					// Pilot is replaced afterwards.
					long startTime = System.nanoTime();
					long waitTime;
					do {
						// The budget is 50 ms = 50,000,000 ns. wait takes milliseconds plus
						// leftover nanoseconds, so 12,345,678 ns left becomes wait(12, 345678).
						// The loop repeats because wait can return before the job is done.
						waitTime = Constants.PILOT_PROCESSING_TIMEOUT - (System.nanoTime() - startTime);
						if (waitTime > 0) {
							synchronized (pilotCommandProcessor) {
								pilotCommandProcessor.wait(waitTime / 1000000l, (int) (waitTime % 1000000l));
							}
						}
						// From here on, waitTime holds the time spent so far.
						waitTime = System.nanoTime() - startTime;
					} while (waitTime < Constants.PILOT_PROCESSING_TIMEOUT && !pilotCommandProcessor.isJobDone());

					// On a hang the processor thread is interrupted and dropped, so the next
					// Panzer gets a fresh thread. The Pilot is replaced by a new instance of its
					// class made with the no-arg constructor, and the old one is filed in the
					// graveyard.
					if (!pilotCommandProcessor.isJobDone()) {
						pilotCommandProcessor.interrupt();
						pilotCommandProcessor = null;
						Pilot culprit = panzer.getPilot();
						if (culprit != null) {
							culprit = panzer.attachNewPilot(culprit.getClass().newInstance(), 0);
							panzer.init(state.timestamp);
							SimulationRun.simulationRun.getGraveyard().put(state.timestamp, culprit);
							// Dividing nanoseconds by 1000 gives microseconds.
							System.out.println("Processing of " + culprit.getClass().getSimpleName() + " hangs, replacing Pilot (" + waitTime / 1000l + " microseconds).");
						} else {
							// Decrementing i after the removal keeps the following Panzer from
							// being skipped.
							state.panzers.remove(i);
							i--;
							SimulationRun.simulationRun.getWasteDump().put(state.timestamp, panzer);
							System.out.println("Empty panzer convicted of dilatoriness for " + waitTime / 1000l + " microseconds, is conveyed to the waste dump.");
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			// Carry out the launches and drops the Pilots have ordered.
			for (Panzer panzer : state.panzers) {
				Launchable newLaunch = panzer.launch(state.timestamp);
				if (newLaunch != null) {
					state.projectiles.add(newLaunch);
					// Each launch records the turret orientation at this step's timestamp.
					state.simulationRun.getTurret(panzer.turretIndex).put(state.timestamp, newLaunch.getOrientation());
				}
				Droppable newDrop = panzer.drop(state.timestamp);
				if (newDrop != null) {
					state.droppables.add(newDrop);
				}
				panzer.activateLinkToDirectables();
			}

			// Motions are computed into targets and not applied. They are committed only after
			// collisions have been resolved.
			ArrayList<MotionTargetPanzer> panzerTargets = new ArrayList<MotionTargetPanzer>();
			for (Panzer panzer : state.panzers) {
				panzerTargets.add(panzer.calculateMotion(elapsedTime));
			}

			ArrayList<MotionTargetLaunchable> projectileTargets = new ArrayList<MotionTargetLaunchable>();
			for (Launchable projectile : state.projectiles) {
				projectileTargets.add(projectile.calculateMotion(state, elapsedTime));
			}

			// TODO Refactor this into the Pilot stuff to enable the proximity
			// radar to "detect" them.
			for (Droppable mine : state.droppables) {
				mine.calculateMotion(state, elapsedTime);
				for (MotionTargetPanzer activator : panzerTargets) {
					// Mines are checked against the computed targets, before any collision
					// reaction.
					mine.checkTrigger(state, activator);
				}
			}

			// Collisions are handled one at a time in the set's order. After each reaction the
			// remaining ones are rediscovered, because a reaction can change later collisions.
			// Collisions that compare equal collapse into one.
			SortedSet<Collision> collisions = new TreeSet<Collision>();
			collisions.addAll(Collision.discoverCollisions(panzerTargets, projectileTargets, state.droppables));

			while (!collisions.isEmpty()) {
				Collision collision = collisions.first();
				// TODO deliver the reactions to the pilots.
				collision.react(state, panzerTargets);
				collisions.remove(collision);
				collision.rediscoverCollisions(collisions, panzerTargets, projectileTargets);
			}

			// Commit back after collision detection and reaction:
			for (MotionTargetPanzer target : panzerTargets) {
				target.commitToPanzer();
			}

			for (MotionTargetLaunchable target : projectileTargets) {
				target.commitToProjectile();
			}

			// Delete launchables that have become too old.
			Iterator<Launchable> projectileIt = state.projectiles.listIterator();
			while (projectileIt.hasNext()) {
				Launchable projectile = projectileIt.next();
				// Strictly older than the lifetime. An age equal to the lifetime survives this
				// step.
				if (projectile.getAge() > projectile.LIFE_TIME()) {
					projectileIt.remove();
				}
			}

			// Delete panzers that have too little health.
			Iterator<Panzer> panzerIt = state.panzers.listIterator();
			while (panzerIt.hasNext()) {
				Panzer panzer = panzerIt.next();
				// Strictly negative. A Panzer at exactly zero health stays.
				if (panzer.getHealth() < 0) {
					panzerIt.remove();
					state.simulationRun.getWasteDump().put(state.timestamp, panzer);
				}
			}

			// Kill droppables that have become too old or have been triggered.
			Iterator<Droppable> dropIt = state.droppables.listIterator();
			while (dropIt.hasNext()) {
				Droppable mine = dropIt.next();
				if (mine.getAge() > mine.getMaxAge() || mine.isDetonating()) {
					dropIt.remove();
				}
			}

			for (Panzer panzer : state.panzers) {
				panzer.resetPhysics();
			}
			// Time advances last, so everything recorded during this step uses the step's start
			// time.
			state.timestamp += elapsedTime;
		}
	}

	/**
	 * Performs a scan between two angles and records one ScanFan for it.
	 * 
	 * @param state
	 *            The state of the simulation.
	 * @param scanner
	 *            The Panzer that wants to scan.
	 * @param leftAngle
	 *            The left border of the scan fan.
	 * @param rightAngle
	 *            The right border of the scan fan.
	 * @return The Panzers found inside the scan fan, sorted by distance.
	 */
	private static SortedMap<Double, Panzer> performScan(SimulationState state, Panzer scanner, Angle leftAngle, Angle rightAngle) {
		SortedMap<Double, Panzer> resultMap = new TreeMap<Double, Panzer>();
		for (Panzer panzer : state.panzers) {
			if (panzer != scanner) {
				Vector distanceVector = panzer.getPos().sub(scanner.getPos());
				double targetAngleDEG = distanceVector.getAngle().normalize().getValueAsDegrees();
				// When left > right in degrees, the fan wraps through 0°. With left 350 and right
				// 10, a target at 5° matches through right >= target.
				if (leftAngle.getValueAsDegrees() > rightAngle.getValueAsDegrees() && (leftAngle.getValueAsDegrees() <= targetAngleDEG || rightAngle.getValueAsDegrees() >= targetAngleDEG)
						|| leftAngle.getValueAsDegrees() <= targetAngleDEG && rightAngle.getValueAsDegrees() >= targetAngleDEG) {
					// Keyed by distance, so two Panzers at exactly the same distance share a key
					// and only the later one stays.
					resultMap.put(distanceVector.getLength(), panzer);
				}
			}
		}

		// Tell the graphics scanFans creation.
		ScanFan newScanFan = new ScanFan(scanner.getPos(), leftAngle, rightAngle, resultMap.size() > 0 ? resultMap.firstKey() : -1, state.timestamp);
		state.simulationRun.addScanFan(state.timestamp, newScanFan);
		assert state.simulationRun.getScanFansAt(state.timestamp).size() > 0;
		return resultMap;
	}

	/**
	 * Performs a Missile proximity scan.
	 * 
	 * @return The position of the closest foreign missile in range or null if
	 *         there is none.
	 */
	private static Vector performProximityScanLaunchable(SimulationState state, Panzer scanner) {
		double minDistance = Double.MAX_VALUE;
		Vector proximityPos = null;
		for (Launchable launchable : state.projectiles) {
			// The scanner's own missiles are ignored.
			if (launchable.getOwnerID() != scanner.getID()) {
				double tmpDist = scanner.getPos().distanceTo(launchable.getPos());
				// Strict < keeps the first missile found when distances tie.
				if (tmpDist <= Constants.PANZER_PROXIMITY_SCANNER_LAUNCHABLE_RANGE && tmpDist < minDistance) {
					minDistance = tmpDist;
					proximityPos = launchable.getPos();
				}
			}
		}
		return proximityPos;
	}

	/**
	 * Performs a mine proximity scan.
	 * 
	 * @return The position of the closest armed mine in range or null if
	 *         there is none.
	 */
	private static Vector performProximityScanDroppable(SimulationState state, Panzer scanner) {
		double minDistance = Double.MAX_VALUE;
		Vector proximityPos = null;
		for (Droppable droppable : state.droppables) {
			// Only armed mines count, the scanner's own included.
			if (!droppable.isArmed())
				continue;
			double tmpDist = scanner.getPos().distanceTo(droppable.getPos());
			if (tmpDist <= Constants.PANZER_PROXIMITY_SCANNER_DROPPABLE_RANGE && tmpDist < minDistance) {
				minDistance = tmpDist;
				proximityPos = droppable.getPos();
			}
		}
		return proximityPos;
	}
}
