/*
 * Holds the world at one simulation time: panzers, projectiles and droppables sit in this object's
 * own lists, while the waste dump, explosions, particles and scan fans are looked up on the owning
 * SimulationRun at this timestamp. Since the run reference is transient, deepCopy round-trips the
 * lists through Java serialization and then reattaches the same run. Creating a panzer locks on
 * SimulationRun.simulationRun, takes a fresh turret index from the run and records the panzer's
 * orientation in that turret's map under the current timestamp.
 */
package belriria.simulation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

import belriria.graphics.Particle;
import belriria.simulation.simulationObjects.Explosion;
import belriria.simulation.simulationObjects.Panzer;
import belriria.simulation.simulationObjects.Pilot;
import belriria.simulation.simulationObjects.ScanFan;
import belriria.simulation.simulationObjects.droppables.Droppable;
import belriria.simulation.simulationObjects.launchables.Launchable;
import belriria.utils.Angle;
import belriria.utils.Vector;

public class SimulationState implements Serializable{

    private static final long serialVersionUID = 8776331926803886654L;
    /**
     * Key for the turret entries written here and upper bound of the waste dump view; collision
     * reactions also key new explosions by it.
     */
    public double timestamp;

    /**
     * The getters hand out these lists themselves, so callers such as collision reactions change
     * this state directly.
     */
    List<Panzer> panzers;
    List<Launchable> projectiles;
    List<Droppable> droppables;
    /**
     * Excluded from serialization, so a deserialized copy has it null until deepCopy sets it
     * again.
     */
    transient SimulationRun simulationRun;

    SimulationState(SimulationRun simulationRun, double timestamp) {
        this.panzers = new ArrayList<Panzer>();
        this.projectiles = new ArrayList<Launchable>();
        this.droppables = new ArrayList<Droppable>();
        this.simulationRun = simulationRun;
        this.timestamp = timestamp;
    }

    public void createNewPanzer(Class<? extends Pilot> pilotClass) throws InstantiationException, IllegalAccessException {
        synchronized(SimulationRun.simulationRun) {
            Pilot pilot = pilotClass.newInstance();
            int turretIndex = this.simulationRun.createNewTurretIndex();
            SortedMap<Double,Angle> turret = this.simulationRun.getTurret(turretIndex);
            Vector pos = null;
            Angle ori = null;
            // With exactly one panzer present, the new one gets a random spot in [-50, 50) on each
            // axis. Its orientation is ori = opposite(heading) minus (other's orientation minus
            // heading), where heading points from the new spot to the other panzer. With no
            // panzers or several, null pos and ori go to the Panzer constructor as they are.
            if(panzers.size()==1) {
                Panzer panzer = panzers.get(0);
                pos = new Vector(100*Math.random()-50,100*Math.random()-50);
                Angle heading = panzer.getPos().sub(pos).getAngle();
                Angle offset12Clock = panzer.getOrientation().sub(heading);
                ori = heading.getOpposite().sub(offset12Clock);

            }
            Panzer panzer = new Panzer(pilot,turretIndex,pos,ori);
            // Records the orientation the built panzer reports, which also covers the case where
            // ori was null.
            turret.put(timestamp, panzer.getOrientation());
            this.panzers.add(panzer);
            // Only this overload calls init; the explicit-position overload adds the panzer
            // without it.
            panzer.init(timestamp);

        }
    }

    public void createNewPanzer(Class<? extends Pilot> pilotClass, Vector pos, Angle orientation) throws InstantiationException, IllegalAccessException {
        synchronized(SimulationRun.simulationRun) {
            Pilot pilot = pilotClass.newInstance();
            int turretIndex = this.simulationRun.createNewTurretIndex();
            SortedMap<Double,Angle> turret = this.simulationRun.getTurret(turretIndex);
            Panzer panzer = new Panzer(pilot,turretIndex,pos,orientation);
            turret.put(timestamp, panzer.getOrientation());
            this.panzers.add(panzer);

        }
    }

    public List<Panzer> getPanzers() {
        return this.panzers;
    }

    /**
     * Linear scan returning the first panzer with that ID, or null when none matches.
     */
    public Panzer getPanzerByID(int ID) {
        for(Panzer panzer : this.panzers) {
            if(panzer.getID()==ID) return panzer;
        }
        return null;
    }

    public SortedMap<Double,Panzer> getWastedump() {
        // The inclusive bounds give the run's entries keyed from 0 through this timestamp, as a
        // view backed by the run's map rather than a copy.
        return this.simulationRun.getWasteDump().subMap(0d, true, timestamp, true);
    }

    public List<Launchable> getProjectiles() {
        return this.projectiles;
    }

    public List<Droppable> getMines() {
        return this.droppables;
    }

    public SortedMap<Double,Explosion> getExplosions() {
        return this.simulationRun.getExplosionsAt(timestamp);
    }

    public SortedMap<Double,Particle> getSmokeParticles() {
        return this.simulationRun.getSmokeParticlesAt(timestamp);
    }

    public SortedMap<Double,Particle> getExplosionParticles() {
        return this.simulationRun.getExplosionParticlesAt(timestamp);
    }

    public SortedMap<Double,ScanFan> getScanFans() {
        return this.simulationRun.getScanFansAt(timestamp);
    }

    public SimulationState deepCopy() {
        // The round trip leaves the transient run null in the copy, so it is set back to this
        // state's run.
        SimulationState result = SimulationState.deepCopy(this);
        result.simulationRun = this.simulationRun;
        return result;
    }

    public void removePilots(Class<? extends Pilot> pilotClass) {
        Iterator<Panzer> it = this.panzers.iterator();
        while(it.hasNext()) {
            Panzer panzer = it.next();
            // Matches the exact class, so panzers whose pilot is a subclass stay; removing through
            // the iterator avoids a ConcurrentModificationException.
            if(panzer.getPilot().getClass().equals(pilotClass)) it.remove();
        }
    }

    /**
     * Copies a serializable object graph by writing it to an in-memory buffer and reading it back.
     * Every reachable non-transient object must be serializable; otherwise the IOException is
     * printed and null is returned, and a ClassNotFoundException is handled the same way.
     */
    public static <T extends Serializable> T deepCopy(T copyObject) {
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(copyObject);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            @SuppressWarnings("unchecked")
            T deepCopy = (T) ois.readObject();
            return deepCopy;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
