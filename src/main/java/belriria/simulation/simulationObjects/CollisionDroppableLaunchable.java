/*
 * Represents a projectile running into a dropped object; react takes the projectile out of the
 * state, detonates it and records an explosion of size 1 at its position and orientation.
 */
package belriria.simulation.simulationObjects;

import java.util.ArrayList;

import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.droppables.Droppable;

public class CollisionDroppableLaunchable extends Collision {

    private MotionTargetLaunchable launchableTgt;
    private Droppable droppable;

    public CollisionDroppableLaunchable(double time, MotionTargetLaunchable launchableTgt,Droppable droppable) {
        this.timeInFrame = time;
        this.launchableTgt = launchableTgt;
        this.droppable = droppable;
    }

    @Override
    public void react(SimulationState state, ArrayList<MotionTargetPanzer> panzerTargets) {
        state.getProjectiles().remove(this.launchableTgt.inceptor);
        this.launchableTgt.inceptor.detonate();
        // Keyed by the state's timestamp, so it goes into the map that getExplosions returns for
        // this moment.
        state.getExplosions().put(state.timestamp, new Explosion(this.launchableTgt.inceptor.getPos(),this.launchableTgt.inceptor.getOrientation(), state.timestamp,1));
    }

}
