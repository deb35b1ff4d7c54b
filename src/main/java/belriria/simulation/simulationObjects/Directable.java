package belriria.simulation.simulationObjects;

import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * Every interface is either droppable or launchable so it has to be
 * directable in some way, before it knows its end destination position.
 */
public interface Directable {
	
	/**
	 * This method is used to define an absolute end destination. Therefore the
	 * shot will always travel with the same speed, so the calculated launch
	 * orientation will directly lead to the end destination position.
	 * 
	 * @param endDestination
	 *            defined by a Projectile
	 */
	public void setDestination(Vector endDestination);
	
	/**
	 * This method is used to define an end destination, relative to the launch
	 * position considered as a zero global-bearing of the bullet. The resulting
	 * end destination absolute coordinates will then vary according to the
	 * gun's launch position which leads to the fact that every destination in
	 * bullet speed is possible.
	 * 
	 * @param targetBearing
	 *            defined by Missile or TankTrap bullet
	 */
	public void setTargetBearing(Angle targetBearing);
	
	/**
	 * Retrieves the current position in the world of the Directable.
	 * 
	 * @return current position
	 */
	public Vector getPosition();
	
	/**
	 * Retrieves the current destination of the Directable.
	 * 
	 * @return end destination
	 */
	public Vector getDestination();
	
	/**
	 * Retrieves the current target bearing of the Directable.
	 * 
	 * @return current target bearing
	 */
	public Angle getTargetBearing();
	
	/**
	 * Brings the directable object to explode immediately. Only the field
	 * detonating is set.
	 */
	public void detonate();
	
	/**
	 * Returns if the directable object is already detonating.
	 * 
	 * @return Boolean, if Directable is detonating itself.
	 */
	public boolean isDetonating();
	
	/**
	 * Returns the ID of the owning Panzer, needed as info from the Track itself
	 * would be corrupted after lifetime of projectile has ended.
	 * 
	 * @return Owner ID
	 */
	public int getOwnerID();
}
