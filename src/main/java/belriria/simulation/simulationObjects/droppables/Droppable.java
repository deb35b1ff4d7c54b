/*
 * Base for objects left lying in the arena, such as mines and traps. Each one has a position, an
 * owner ID, a color, an age and a randomly drawn lifetime. A caller advances it with
 * calculateMotion, which ages it and arms it once the owner has moved away or no longer exists.
 * Subclasses then decide, through checkTrigger and the two discoverCollision overloads, what an
 * armed object does to panzers and launchables, and how it is drawn.
 */
package belriria.simulation.simulationObjects.droppables;

import java.awt.Color;
import java.io.Serializable;

import javax.media.opengl.GL;

import belriria.graphics.ArenaController;
import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.Collision;
import belriria.simulation.simulationObjects.MotionTargetLaunchable;
import belriria.simulation.simulationObjects.MotionTargetPanzer;
import belriria.simulation.simulationObjects.Panzer;
import belriria.utils.Vector;

public abstract class Droppable implements Serializable {
	
	private static final long serialVersionUID = 1L;

	protected int ownerID;
		
	protected Color bodyColor;
	
	protected Vector pos;
	
	protected double age;
	
	protected double maxAge;
	
    protected boolean isArmed = false;
    
    
    /**
     * Transient, so a deserialized instance starts as not detonating; subclasses set it when they
     * go off.
     */
    protected transient boolean isDetonating = false;
	
	protected Droppable(Vector pos, int ownerID, Color color) {
		this.pos = pos;
		// Draws an exponentially distributed lifetime with mean LIFE_TIME_AVG(). The 1e-7 keeps
		// the logarithm finite when Math.random() returns 0. Example: average 25 and random 0.5
		// give -25·ln(0.5000001) ≈ 17.3.
		this.maxAge = -LIFE_TIME_AVG() * Math.log(Math.random()+1e-7);
		this.ownerID = ownerID;
		this.bodyColor = color;
	}
    
	public final void calculateMotion(SimulationState state, double maxTime) {
        age += maxTime;
        // Arming is one-way, since nothing here clears it. The owner must be farther than
        // TRIGGER_RADIUS() + 4 from pos (9 for a mine, 11 for a trap), so the object stays inert
        // while its dropper is still on top of it.
        if (!isArmed) {
            Panzer panzer = state.getPanzerByID(ownerID);
            if (panzer == null) {
                isArmed = true;
            }
            else if (pos.distanceTo(panzer.getPos()) > TRIGGER_RADIUS()
                    + 4.0) {
                isArmed = true;
            }
        }		
	}
	
	public final Vector getPos() {
		return pos;
	}
	
	
	public final double getAge() {
		return age;
	}
	
	public final boolean isArmed() {
        return isArmed;
    }
	
	
	public final boolean isDetonating() {
        return isDetonating;
    }
	
	public abstract void checkTrigger(SimulationState state, MotionTargetPanzer panzerTgt);
	
	public final double getMaxAge() {
		return maxAge;
	}
	
	@Override
	public abstract Droppable clone();

	public final int getOwnerID() {
		return ownerID;
	}
	
    public final Color getColor() {
        return bodyColor;
    }
    
    
    /**
     * Called from the constructor before subclass fields are set, so implementations must not
     * depend on instance state.
     */
    public abstract double LIFE_TIME_AVG();
    
    
    public abstract double TRIGGER_RADIUS();
    
    
    public abstract double LAUNCHABLE_TRIGGER_RADIUS();
    
    
    public abstract double DROPPER_REFRACTORY_PERIOD();

    
    public abstract Collision discoverCollision(MotionTargetPanzer panzerTgt);
    
    public abstract Collision discoverCollision(MotionTargetLaunchable projTgt);

	public abstract void draw(GL gl, ArenaController arenaController,
			double timestamp);
}
