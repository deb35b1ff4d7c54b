/*
 * Pairs two panzers that have drifted too far apart and pushes them back toward each other. It
 * also marks the pair so the new targets won't report it again.
 */
package belriria.simulation.simulationObjects;

import java.util.ArrayList;

import belriria.simulation.SimulationState;
import belriria.utils.Vector;

public class CollisionPanzerArena extends Collision {

    MotionTargetPanzer colliderTgt;
    MotionTargetPanzer collPartner;

    public CollisionPanzerArena(MotionTargetPanzer colliderTgt,MotionTargetPanzer collPartner,double time) {
        this.colliderTgt = colliderTgt;
        this.collPartner = collPartner;
        this.timeInFrame = time;
    }

    @Override
    public void react(SimulationState state, ArrayList<MotionTargetPanzer> panzerTargets) {
        // Each panzer is pushed towards the other with the arena collision force, applied at the
        // local origin.
        this.colliderTgt.inceptor.exertForce(new Vector(0,0),new Vector(this.collPartner.endPos.sub(this.colliderTgt.endPos).getAngle(),Constants.ARENA_COLLISON_FORCE));
        this.collPartner.inceptor.exertForce(new Vector(0,0),new Vector(this.colliderTgt.endPos.sub(this.collPartner.endPos).getAngle(),Constants.ARENA_COLLISON_FORCE));
        // Remove-then-add swaps each old target for one that MotionTargetPanzer.update recomputes
        // after the forces above; removal goes by equals on the list.
        panzerTargets.remove(this.colliderTgt);
        panzerTargets.remove(this.collPartner);
        this.colliderTgt = MotionTargetPanzer.update(this.colliderTgt);
        this.collPartner = MotionTargetPanzer.update(this.collPartner);
        panzerTargets.add(this.colliderTgt);
        panzerTargets.add(this.collPartner);
        // The pair is recorded on the new targets, which is what discoverCollision checks in order
        // to skip a pair already handled.
        this.colliderTgt.collidedPanzers.add(this.collPartner.inceptor);
        this.collPartner.collidedPanzers.add(this.colliderTgt.inceptor);
    }

    // two panzers ending up more than the arena diameter apart count as having hit the arena bounds
    static CollisionPanzerArena discoverCollision(MotionTargetPanzer colliderTgt, MotionTargetPanzer collPartner) {
        // A panzer paired with itself is never a collision; the pair loops in Collision do pass
        // such self pairs in.
        if(colliderTgt==collPartner) return null;
        if(colliderTgt.collidedPanzers.contains(collPartner.inceptor)) return null;
        if(colliderTgt.endPos.distanceTo(collPartner.endPos)>Constants.ARENA_MAX_DIAMETER) {
            // The fixed time 0.0 places the event at the start of the frame.
            return new CollisionPanzerArena(colliderTgt,collPartner,0.0);
        }
        return null;
    }

}
