/*
 * Defines the common base for collisions found within one frame, together with the routine that
 * finds them. discoverCollisions first tests projectiles against droppables. Then, for each
 * panzer, it tests projectiles, droppables and every panzer, for both panzer contact and arena
 * limits, gathering each non-null result. Subclasses apply their effect through react.
 */
package belriria.simulation.simulationObjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.droppables.Droppable;

public abstract class Collision implements Comparable<Collision>{

    /**
     * Position of the collision inside the frame; CollisionPanzerLaunchable stores a frame
     * fraction, where 1 is the frame end.
     */
    protected double timeInFrame;
    private static int collisionNum = 0;
    /**
     * Creation number taken from a static counter; compareTo orders by it, so sorting gives
     * creation order, not timeInFrame order.
     */
    private final int num = collisionNum++;

    public double getTimeInFrame() {
        return this.timeInFrame;
    }

    @Override
    public int compareTo(Collision o) {
        return this.num - o.num;
    }

    public static Collection<Collision> discoverCollisions(List<MotionTargetPanzer> panzerTargets,List<MotionTargetLaunchable> projectileTargets,List<Droppable> droppables) {
        LinkedList<Collision> collisions = new LinkedList<Collision>();
        for(MotionTargetLaunchable projTgt : projectileTargets) {
            for(Droppable droppable : droppables) {
                Collision collision = droppable.discoverCollision(projTgt);
                if(collision!=null) while(!collisions.add(collision)) collision.timeInFrame += Constants.FLOATING_POINT_PRECISION;
            }
        }
        // Panzers are compared as ordered pairs, including a panzer with itself, so each pair is
        // offered twice; CollisionPanzerArena rejects the self pair.
        for(MotionTargetPanzer panzerTgt : panzerTargets) {
            for(MotionTargetLaunchable projTgt : projectileTargets) {
                Collision collision = projTgt.inceptor.discoverCollision(projTgt,panzerTgt);
                if(collision!=null) while(!collisions.add(collision)) collision.timeInFrame += Constants.FLOATING_POINT_PRECISION;
            }
            for(Droppable droppable : droppables) {
                Collision collision = droppable.discoverCollision(panzerTgt);
                if(collision!=null) while(!collisions.add(collision)) collision.timeInFrame += Constants.FLOATING_POINT_PRECISION;
            }
            for(MotionTargetPanzer panzerTgt2 : panzerTargets) {
                Collision collision = CollisionPanzerPanzer.discoverCollision(panzerTgt,panzerTgt2);
                if(collision!=null) while(!collisions.add(collision)) collision.timeInFrame += Constants.FLOATING_POINT_PRECISION;
            }
            for(MotionTargetPanzer panzerTgt2 : panzerTargets) {
                Collision collision = CollisionPanzerArena.discoverCollision(panzerTgt,panzerTgt2);
                if(collision!=null) while(!collisions.add(collision)) collision.timeInFrame += Constants.FLOATING_POINT_PRECISION;
            }
        }

        return collisions;
    }

    /**
     * Returns the given collection unchanged; the target lists are not consulted.
     */
    public Collection<Collision> rediscoverCollisions(Collection<Collision> collisions,ArrayList<MotionTargetPanzer> panzerTargets,ArrayList<MotionTargetLaunchable> projectileTargets) {
        return collisions;
    }

    /**
     * Implementations apply the effect to state and, where a panzer is pushed, replace its entry
     * in panzerTargets with an updated target.
     */
    public abstract void react(SimulationState state, ArrayList<MotionTargetPanzer> panzerTargets);

}
