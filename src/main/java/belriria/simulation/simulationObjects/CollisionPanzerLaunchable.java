/*
 * Models a projectile striking one of a panzer's four sides within a frame. discoverCollision asks
 * the panzer target for a hit time per side, picks the earliest and keeps it if it falls inside
 * the frame. react then applies the projectile's damage, explosion and knockback for that side,
 * swaps in an updated panzer target, and removes and detonates the projectile.
 */
package belriria.simulation.simulationObjects;

import java.util.ArrayList;

import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.MotionTargetPanzer.PanzerSide;
import belriria.simulation.simulationObjects.launchables.Launchable;
import belriria.utils.Vector;

public class CollisionPanzerLaunchable extends Collision {

    private MotionTargetPanzer panzerTgt;
    private MotionTargetLaunchable projTgt;
    /**
     * The face that was hit; discoverCollision picks it as the side with the earliest hit time.
     */
    private PanzerSide side;

    @Override
    public void react(SimulationState state, ArrayList<MotionTargetPanzer> panzerTargets) {
        // Each case subtracts the projectile's damage for that face. It then adds an explosion
        // facing the panzer's orientation, next quadrant, opposite or previous quadrant for FRONT,
        // RIGHT, REAR or LEFT. Finally it pushes at that face the other way: the opposite
        // direction for FRONT and REAR, and the other quadrant for the sides.
        switch(this.side) {
        case FRONT:
            this.panzerTgt.inceptor.setHealth(this.panzerTgt.inceptor.getHealth()-this.projTgt.inceptor.DAMAGE_FRONT());
            state.getExplosions().put(state.timestamp, new Explosion(this.projTgt.inceptor.getPos(),this.panzerTgt.inceptor.getOrientation(), state.timestamp,this.projTgt.inceptor.EXPLOSION_SIZE()));
            this.panzerTgt.inceptor.exertForce(PanzerSide.FRONT,new Vector(this.panzerTgt.inceptor.getOrientation().getOpposite(),this.projTgt.inceptor.FORCE_HIT()));
            break;
        case RIGHT:
            this.panzerTgt.inceptor.setHealth(this.panzerTgt.inceptor.getHealth()-this.projTgt.inceptor.DAMAGE_SIDE());
            state.getExplosions().put(state.timestamp, new Explosion(this.projTgt.inceptor.getPos(),this.panzerTgt.inceptor.getOrientation().getNextQuadrant(), state.timestamp,this.projTgt.inceptor.EXPLOSION_SIZE()));
            this.panzerTgt.inceptor.exertForce(PanzerSide.RIGHT,new Vector(this.panzerTgt.inceptor.getOrientation().getPreviousQuadrant(),this.projTgt.inceptor.FORCE_HIT()));
            break;
        case REAR :
            this.panzerTgt.inceptor.setHealth(this.panzerTgt.inceptor.getHealth()-this.projTgt.inceptor.DAMAGE_REAR());
            state.getExplosions().put(state.timestamp, new Explosion(this.projTgt.inceptor.getPos(),this.panzerTgt.inceptor.getOrientation().getOpposite(), state.timestamp,this.projTgt.inceptor.EXPLOSION_SIZE()));
            this.panzerTgt.inceptor.exertForce(PanzerSide.REAR,new Vector(this.panzerTgt.inceptor.getOrientation(),this.projTgt.inceptor.FORCE_HIT()));
            break;
        case LEFT:
            this.panzerTgt.inceptor.setHealth(this.panzerTgt.inceptor.getHealth()-this.projTgt.inceptor.DAMAGE_SIDE());
            state.getExplosions().put(state.timestamp, new Explosion(this.projTgt.inceptor.getPos(),this.panzerTgt.inceptor.getOrientation().getPreviousQuadrant(), state.timestamp,this.projTgt.inceptor.EXPLOSION_SIZE()));
            this.panzerTgt.inceptor.exertForce(PanzerSide.LEFT,new Vector(this.panzerTgt.inceptor.getOrientation().getNextQuadrant(),this.projTgt.inceptor.FORCE_HIT()));
            break;
        default:
            this.panzerTgt.inceptor.setHealth(this.panzerTgt.inceptor.getHealth()+1);
        }

        // The force is applied before update, so the replacement target is computed from the
        // panzer after the hit.
        panzerTargets.remove(this.panzerTgt);
        this.panzerTgt = MotionTargetPanzer.update(this.panzerTgt);
        panzerTargets.add(this.panzerTgt);
        // The projectile leaves the state and is detonated after the panzer side is handled,
        // whichever branch ran.
        state.getProjectiles().remove(this.projTgt.inceptor);
        this.projTgt.inceptor.detonate();

    }

    /**
     * Package-private; instances come from discoverCollision.
     */
    CollisionPanzerLaunchable(double time,MotionTargetPanzer panzerTgt,MotionTargetLaunchable projTgt,PanzerSide side) {
        this.timeInFrame = time;
        this.panzerTgt = panzerTgt;
        this.projTgt = projTgt;
        this.side = side;
    }

    Panzer getPanzer() {
        return this.panzerTgt.inceptor;
    }

    Launchable getLaunchable() {
        return this.projTgt.inceptor;
    }

    public static CollisionPanzerLaunchable discoverCollision(MotionTargetPanzer panzerTgt, MotionTargetLaunchable projTgt) {

        // collision times for FRONT, RIGHT, REAR, LEFT; the earliest one decides the side hit
        double[] collisionTimes = {
                panzerTgt.calculateCollisionTime(projTgt,PanzerSide.FRONT),
                panzerTgt.calculateCollisionTime(projTgt,PanzerSide.RIGHT),
                panzerTgt.calculateCollisionTime(projTgt,PanzerSide.REAR),
                panzerTgt.calculateCollisionTime(projTgt,PanzerSide.LEFT)
        };

        // Times may dip slightly below zero from rounding, by at most FLOATING_POINT_PRECISION.
        assert collisionTimes[0]>=-Constants.FLOATING_POINT_PRECISION : collisionTimes[0];
        // These asserts run only when assertions are enabled; otherwise any negative time passes
        // on to the comparison.
        assert collisionTimes[1]>=-Constants.FLOATING_POINT_PRECISION : collisionTimes[1];
        assert collisionTimes[2]>=-Constants.FLOATING_POINT_PRECISION : collisionTimes[2];
        assert collisionTimes[3]>=-Constants.FLOATING_POINT_PRECISION : collisionTimes[3];

        // Starting from FRONT, a later side wins only when its time is strictly earlier, so ties
        // go to the first side in FRONT, RIGHT, REAR, LEFT order. For example, times 0.8, 0.3, 0.5
        // and 0.3 give RIGHT at 0.3.
        double collisionTime = collisionTimes[0];
        PanzerSide side = PanzerSide.FRONT;

        if(collisionTimes[1]<collisionTime) {
            collisionTime = collisionTimes[1];
            side = PanzerSide.RIGHT;
        }

        if(collisionTimes[2]<collisionTime) {
            collisionTime = collisionTimes[2];
            side = PanzerSide.REAR;
        }

        if(collisionTimes[3]<collisionTime) {
            collisionTime = collisionTimes[3];
            side = PanzerSide.LEFT;
        }

        // Only hits within this frame count; times are frame fractions, with FLOATING_POINT_PRECISION
        // slack over 1.
        if(collisionTime <= 1 + Constants.FLOATING_POINT_PRECISION) return new CollisionPanzerLaunchable(collisionTime,panzerTgt,projTgt,side);
        return null;
    }

}
