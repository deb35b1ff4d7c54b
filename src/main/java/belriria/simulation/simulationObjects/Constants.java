package belriria.simulation.simulationObjects;

import java.awt.Color;

import belriria.simulation.simulationObjects.droppables.Mine;
import belriria.simulation.simulationObjects.droppables.TankTrap;
import belriria.simulation.simulationObjects.launchables.Bullet;
import belriria.simulation.simulationObjects.launchables.Missile;
import belriria.simulation.simulationObjects.launchables.Projectile;
import belriria.utils.Angle;
import belriria.utils.Vector;

/**
 * This file defines all values and constants used in the simulation for
 * calculations.
 * 
 */
@SuppressWarnings("unused")
public final class Constants {

	/******** Global Stuff ********/

	/** frames per second to compute the simulation */
	public static final int FRAMES_PER_SECOND = 25;

	/** True, if we're in screenshot mode */
	public static final boolean IS_SCREENSHOT_MODE = false;

	/****** Panzers *******/
	/** Mass of a Panzer */
	static final double PANZER_MASS = 40000;
	/** Moment of Inertia of a Panzer */
	static final double PANZER_MOMENT_OF_INERTIA = 320000;

	/** Power of the Panzers engine */
	static final double PANZER_ENGINE_FORCE = 360000;
	
	/** Power of the Panzers boosters */
	static final double PANZER_BOOSTER_FORCE = 1500000;

	/** Power of Impact on arena collision */
	static final double ARENA_COLLISON_FORCE = 1000000;
	/** Maximal Power of Impact on Panzer collision */
	static final double PANZER_COLLISON_MAX_FORCE = 3000000;

	/** Force of explosion */
	static final double PANZER_EXPLOSION_FORCE = 6000000;

	/** Timeout for pilot method call */
	public static final long PILOT_PROCESSING_TIMEOUT = 50000000;

	/** Speed coefficient forward direction */
	static final double PANZER_SPEED_FORWARD = 1.0;
	/** Speed coefficient backward direction */
	static final double PANZER_SPEED_BACKWARD = 0.7;
	
	/* coefficients of friction, lateral and roatational velocity */
	static final double PANZER_MUE_FRONTAL = 0.1;
	/**
	 * Lateral friction is seven times the frontal value of 0.1, so sliding sideways is resisted
	 * far more than rolling forward.
	 */
	static final double PANZER_MUE_LATERAL = 0.7;
	/**
	 * The angular coefficient 0.05 is the smallest of the three.
	 */
	static final double PANZER_MUE_ANGULAR = 0.05;
	
	/** Decrease of Velocity in percent per second due to friction, frontal direction */
	static final double PANZER_PCT_VELOCITY_LOSS_PER_SECOND_FRONTAL = 0.65;
	/** Decrease of Velocity in percent per second due to friction, lateral direction */
	static final double PANZER_PCT_VELOCITY_LOSS_PER_SECOND_LATERAL = 0.40;
	/** Decrease of Velocity in percent per second due to friction, angular direction */
	static final double PANZER_PCT_VELOCITY_LOSS_PER_SECOND_ANGULAR = 0.87;
	
	/** Velocity loss per second due to friction, frontal direction */
	static final double PANZER_VELOCITY_LOSS_FACTOR_PER_SECOND_FRONTAL = Math.log(1.0 - PANZER_PCT_VELOCITY_LOSS_PER_SECOND_FRONTAL);
	/** Velocity loss per second due to friction, lateral direction */
	static final double PANZER_VELOCITY_LOSS_FACTOR_PER_SECOND_LATERAL = Math.log(1.0 - PANZER_PCT_VELOCITY_LOSS_PER_SECOND_LATERAL);
	/** Velocity loss per second due to friction, angular (rotation) direction */
	static final double PANZER_VELOCITY_LOSS_FACTOR_PER_SECOND_ANGULAR = Math.log(1.0 - PANZER_PCT_VELOCITY_LOSS_PER_SECOND_ANGULAR);
	
	/** Length of a Panzer */
	public static final double PANZER_LENGTH = 8;
	/** Breadth of a Panzer */
	public static final double PANZER_BREADTH = 6;
	/** Diagonal of Panzer */
	public static final double PANZER_DIAGONAL = Math.sqrt(PANZER_LENGTH*PANZER_LENGTH + PANZER_BREADTH * PANZER_BREADTH);
	
	/** Grip of the tractor beam */
	static final double PANZER_TRACTOR_GRIP_OFFSET = 2;
	
	/** Absolute max speed of Panzers when driving forward */
	static final double PANZER_MAX_SPEED_FORWARD = Math.max (17.019 / -PANZER_VELOCITY_LOSS_FACTOR_PER_SECOND_FRONTAL, 0);
	/** Absolute max speed of Panzers when driving forward and boosting*/
	static final double PANZER_MAX_SPEED_FORWARD_BOOSTING = Math.max (92.019 / -PANZER_VELOCITY_LOSS_FACTOR_PER_SECOND_FRONTAL, 0);
	/** Absolute max speed of Panzers when driving backward */
	public static final double PANZER_MAX_SPEED_BACKWARD = Math.max (11.618999999999998 / -PANZER_VELOCITY_LOSS_FACTOR_PER_SECOND_FRONTAL, 0);

	/******* Scanning ********/

	/** Time interval between two scans */
	public static final double PANZER_SCANINTERVAL                        = 0.1;

	/** Range of the panzers proximity scanner for Launchables */
	public static final double PANZER_PROXIMITY_SCANNER_LAUNCHABLE_RANGE  = 45;
	/** Range of the panzers proximity scanner for Droppables */
	public static final double PANZER_PROXIMITY_SCANNER_DROPPABLE_RANGE = 18;

	/**
	 * Max scan aperture.
	 */
	static final Angle        PANZER_MAX_SCAN_APERTURE                    = new Angle(90, "Degrees");
	
	/** Minimal scan aperture */
	static final Angle PANZER_MIN_SCAN_APERTURE =  new Angle(0.1, "Degrees");

	/******* Projectiles ********/

	/** Speed of an original Projectile */
	public static final double PROJECTILE_SPEED                          = 50;
	/** Speed of a Bullet */
	public static final double BULLET_SPEED              = 80;
	/** Speed of a Missile and a Rocket */
	public static final double MISSILE_SPEED             = 64;
	/**
	 * Shares the Missile javadoc above. At 52 a rocket is slower than a missile at 64 and a bullet
	 * at 80.
	 */
	public static final double ROCKET_SPEED              = 52;
	
	
	/** Regular damage done by heavy Projectile when hitting frontally */
	public static final double PROJECTILE_DAMAGE_FRONT 	 = 0.13;
	/** Regular damage done by heavy Projectile when hitting sidewards */
	public static final double PROJECTILE_DAMAGE_SIDE    = 0.19;
	/** Regular damage done by heavy Projectile when hitting rear */
	public static final double PROJECTILE_DAMAGE_REAR    = 0.32;
	
	/** Regular damage done by lght Projectile (a bullet) */
	public static final double BULLET_DAMAGE_FRONT		= 0.01;
	/**
	 * Bullet damage rises from front to side to rear: 0.01, 0.03, 0.08. A rear hit counts eight
	 * times a frontal one.
	 */
	public static final double BULLET_DAMAGE_SIDE		= 0.03;
	public static final double BULLET_DAMAGE_REAR		= 0.08;
	
	/** Damage done by a rocket */
	public static final double ROCKET_DAMAGE_FRONT		= 0.14;
	/**
	 * Rocket damage follows the same front < side < rear order: 0.14, 0.19, 0.31.
	 */
	public static final double ROCKET_DAMAGE_SIDE		= 0.19;
	public static final double ROCKET_DAMAGE_REAR		= 0.31;
	
	/** Maximal diameter of the arena */
	public static final double ARENA_MAX_DIAMETER = 135;
	
	/** Damage done by a missile that explodes due to closeness, directly hit or a bullet which ricoshets*/
	public static final double MISSILE_MAX_DAMAGE = 0.15;
	
	/** Damage done by a mine */
	public static final double MINE_MAX_DAMAGE = 0.25;
	
	/** time for which the Panzer's engine won't respond due to hitting a trap */
	public static final double TANK_TRAP_MAX_HINDRANCE_TIME = 5;
	
	/** max time after a projectile gets null automatically */
	public static final double PROJECTILE_MAX_AGE = 2.0 * ARENA_MAX_DIAMETER/PROJECTILE_SPEED;
	/**
	 * Class initialisation builds a Missile here and the other objects below. Any Constants field
	 * computed at run time and declared further down is still 0 or null while these constructors
	 * run, so none of them may rely on one.
	 */
	public static final double MISSILE_MAX_AGE = new Missile(0, new Vector(), new Angle(), new Vector(), new Vector(), 0).LIFE_TIME(); 
	
	/** reload time of a Panzer's Launcher system */
	public static final double PROJECTILE_RELOADTIME =
		new Projectile(0,new Vector(),new Angle(), new Vector(),0).LAUNCHER_REFRACTORY_PERIOD();
	/**
	 * Reload times are read from the weapon classes themselves rather than set here, so each one
	 * follows its class.
	 */
	public static final double BULLET_RELOADTIME =
		new Bullet(0,new Vector(),new Angle(),0).LAUNCHER_REFRACTORY_PERIOD();
	public static final double MINE_RELOADTIME =
		new Mine(new Vector(),0,new Color(0)).DROPPER_REFRACTORY_PERIOD();
	/**
	 * TankTrap and Mine are built with the same arguments, so their refractory periods differ only
	 * through their own classes.
	 */
	public static final double TANK_TRAP_RELOADTIME =
		new TankTrap(new Vector(),0,new Color(0)).DROPPER_REFRACTORY_PERIOD();
	
	public static final double MISSILE_RELOADTIME =
		new Missile(0,new Vector(),new Angle(),new Vector(),new Vector(),0).LAUNCHER_REFRACTORY_PERIOD();
	
	/** Adds Energy to the storage per second */
	public static final double PANZER_ENERGY_PER_SECOND = 0.3;

	/** Energy consumed by the tractor beam per second */
	public static final double PANZER_TRACTOR_ENERGY_COMSUMPTION_PER_SECOND = 0.03 * 0.9;
	
	/** Energy consumed by the boosters */
	public static final double BOOSTER_ENERGY_COMSUMPTION = PANZER_ENERGY_PER_SECOND * 3.0;
	
	/** Energy consumed by firing different weapons */ 
	public static final double PROJECTILE_ENERGY_COMSUMPTION	= PANZER_ENERGY_PER_SECOND;
	/**
	 * Weapon costs are multiples of the 0.3 regenerated per second. A bullet costs 0.105, which is
	 * 0.35 s of regeneration.
	 */
	public static final double BULLET_ENERGY_COMSUMPTION		= PANZER_ENERGY_PER_SECOND * 0.35;
	/**
	 * Costs 0.54, so a missile needs 1.8 s of regeneration.
	 */
	public static final double MISSILE_ENERGY_COMSUMPTION		= PANZER_ENERGY_PER_SECOND * 1.8;
	/**
	 * Costs 0.3, the same as a heavy projectile.
	 */
	public static final double ROCKET_ENERGY_COMSUMPTION		= PANZER_ENERGY_PER_SECOND;
	
	/** Energy consumption due to laying a mine/tank trap */
	public static final double MINE_ENERGY_COMSUMPTION			= PANZER_ENERGY_PER_SECOND * 0.6;
	/**
	 * Costs 0.3 * 0.3 = 0.09; a mine at 0.18 costs twice as much.
	 */
	public static final double TRAP_ENERGY_COMSUMPTION			= PANZER_ENERGY_PER_SECOND * 0.3;
	
	/** Boosters run forBOOSTER_FRAMES ticks and are then removed / detached */
	static final int BOOSTER_FRAMES = 20; 
	
	/** Energy consumption per frame while scanning */
	public static final double SCAN_ENERGY_COMSUMPTION = 0.00384;
	
	/** Energy consumption by rocket redirection */
	public static final double ROCKET_REDIRECTION_ENERGY_COMSUMPTION = PANZER_ENERGY_PER_SECOND * 0.18;
	
	/******* Mathematics ******/

	/**
	 * Precision of floating points. All numbers whose absolute values are
	 * smaller than this are considered 0.
	 */
	public static final double FLOATING_POINT_PRECISION = 0.0000001;

} // Constants
