/*
 * Applies an explosion's damage and push to one panzer, scaled by the panzer's distance from the
 * blast; timeInFrame is never set here, so it keeps its default of 0.
 */
package belriria.simulation.simulationObjects;

import java.util.ArrayList;

import belriria.simulation.SimulationState;
import belriria.utils.Vector;

public class CollisionPanzerExplosion extends Collision {

    private MotionTargetPanzer panzerTgt;
    private Vector pos;
    private double outerRadius;
    private double innerRadius;
    private double maxDamage;
    private double maxForce;

    public CollisionPanzerExplosion(MotionTargetPanzer panzerTgt,Vector explosionPos,double outerRadius,double innerRadius,double maxDamage,double maxForce) {
        this.panzerTgt=panzerTgt;
        this.pos=explosionPos;
        this.outerRadius=outerRadius;
        this.innerRadius=innerRadius;
        this.maxDamage=maxDamage;
        this.maxForce=maxForce;
    }

    @Override
    public void react(SimulationState state, ArrayList<MotionTargetPanzer> panzerTargets) {
        // Linear falloff: the share is at least 1 at or inside innerRadius and 0 at outerRadius.
        // For example, inner 2, outer 10 and distance 6 give 1 - 4/8 = 0.5.
        double damagePct = 1-(this.panzerTgt.calculateCenterDistance(this.pos)-this.innerRadius)/(this.outerRadius-this.innerRadius);
        if(damagePct<=0) return;
        if(damagePct>=1) damagePct=1;
        this.panzerTgt.getInceptor().setHealth(this.panzerTgt.getInceptor().getHealth()-this.maxDamage*damagePct);
        // The push runs from the blast to the panzer's position and is scaled by the same share.
        this.panzerTgt.getInceptor().exertForce(new Vector(),this.panzerTgt.getInceptor().getPos().sub(this.pos).getNormal().mult(damagePct*this.maxForce));
        panzerTargets.remove(this.panzerTgt);
        this.panzerTgt = MotionTargetPanzer.update(this.panzerTgt);
        panzerTargets.add(this.panzerTgt);
    }

}
