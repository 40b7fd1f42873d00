/*
 * Models one combat ship: its hull, its array of System subsystems (shields, engines, weapons and
 * placeholders), its movement and turning, its AI state machine and its explosion. The constructor
 * picks stats, subsystem slots and weapon mounts from the ship type, class and loadout, then
 * builds hit circles and per-class AI tuning. The public step methods updateAI, updatePosition,
 * updateRotation, updateSystems and updateState each advance the ship by g.elapsedTime, and they
 * talk to each other only through shared fields such as state, moveState, rotateState, ai.state
 * and the targets. Incoming fire is tested with hitShield first and passed to hitHull only when
 * the shield does not absorb it, the order used by both shootBeam and explosionAreaOfEffect.
 */
package com.cyrarix.pixelfleet;

import static com.cyrarix.pixelfleet.Constants.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Iterator;

public class Ship {
	GameLogic g;
	Constants.ShipType shipType;
	Constants.ShipClass shipClass;
	Constants.ShipSubType shipSubType;
	Constants.Faction faction;
	
	/**
	 * Fading arcs drawn where shots struck the shield; updateShields moves them with the ship and
	 * drops them once faded.
	 */
	ArrayList<ShieldHit> shieldHits;
	/**
	 * A marker at the ship's position with a direction and a fading alpha, used both for shield
	 * impacts and for the player's rotation indicators.
	 */
	public class ShieldHit {
		float x, y, angle, alpha;
		public ShieldHit(float x, float y, float angle, float alpha) {
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.alpha = alpha;
		}
	}
	/**
	 * Reuses ShieldHit as a marker for the player ship's pending turn, filled by setTargetAngle
	 * and removed in updateRotation as the hull sweeps past each one.
	 */
	ArrayList<ShieldHit> rotationIndicators;

	/**
	 * When true, the hull spins on its own in updateRotation and travel heading (moveAngle) is
	 * steered apart from facing (rotateAngle); when false, travel follows facing.
	 */
	boolean independentRotation = false;
	/**
	 * Squared ranges shared by all weapons: setWeaponType keeps the largest weapon minimum and the
	 * smallest weapon maximum, so the ship engages only where every weapon can reach.
	 */
	float minAttackRange2 = 0, maxAttackRange2 = Float.MAX_VALUE;
	/**
	 * Squared orbit radius used by the ORBIT move state, set by setTargetOrbit.
	 */
	float desiredDistance2 = 0;
	
	/**
	 * A subsystem of the enclosing ship; inside Ship the name System refers to this class, not
	 * java.lang.System. Being an inner class, it reads and writes the owning ship's fields
	 * (shipType, height, shieldDistance, the attack ranges) directly.
	 */
	public class System {
		Constants.SystemType systemType;
		boolean installed;
		Constants.ProjectileType projectileType;
		Constants.ProjectileType secondaryProjectile = null;
		int level = 1;
		float duration = 0;
		float timer = 0;
		float angle = 0;
		float fireAngleDelta = 20;
		
		/**
		 * Ship and subsystem index chosen by the last call to updateWeaponSystem; shootBeam reuses
		 * them on every call while a beam stays on.
		 */
		Ship targetShip = null;
		Vector2 beamTarget = new Vector2();
		int targetShipSystemIndex = -1;
		
		/**
		 * SHOOTING while a beam lasts; updateSystems counts stateTimer down and keeps calling
		 * shootBeam until it runs out.
		 */
		Constants.SystemState state = Constants.SystemState.NONE;
		float stateTimer;
		/**
		 * When set, hits on this slot damage and ion-drain the pointed system instead, so a second
		 * engine slot shares the main engine's health.
		 */
		System systemPointer = null;
		/**
		 * Position captured when warp starts, used with warpStartAlpha for the warp trail effect.
		 */
		Vector2 warpStart;
		float warpStartAlpha = .75f;
		
		/**
		 * Shots fired in a row before a long cooldown; 0 turns bursts off.
		 */
		int burstMax = 0;
		private int burstCount = 0;
		float burstCoolDown = 0;
		
		/**
		 * Mount position relative to the ship centre before rotation; updateSystems rotates it by
		 * rotateAngle and adds the ship position to get position.
		 */
		Vector2 offset;
		Vector2 position;
		Constants.MountType weaponType;
		/**
		 * Weapon range limits, stored squared so they compare directly against Vector2.dst2
		 * without a square root.
		 */
		float minRange2, range2;
		float hpMax;
		float hp;
		float hpPercent;
		float charge;
		float chargePercent;
		float chargeMax;
		float chargeRate;
		float chargeDelay;
		
		/**
		 * Fills hp and charge values from the owning ship's type and the slot type; SENSORS and
		 * HANGAR slots, and any type not listed, keep zero stats. The owner's shipSubType must
		 * already be set, since the fighter shield branch reads it to pick bomber values.
		 */
		public System(Ship ship, Constants.SystemType systemType, boolean installed) {
			this.systemType = systemType;
			this.installed = installed;
			offset = new Vector2();
			// Copies the ship's current position so position is never shared with the ship's own
			// vector.
			position = new Vector2(ship.position);
			
			switch(shipType) {
			case CRUISER:
				switch(systemType) {
				case ENGINE:
					hp				= Constants.DEFAULT_CRUISER_ENGINE_HP_MAX;
					charge			= Constants.DEFAULT_CRUISER_ENGINE_CHARGE_MAX;
					chargeMax		= Constants.DEFAULT_CRUISER_ENGINE_CHARGE_MAX;
					chargeRate		= Constants.DEFAULT_CRUISER_ENGINE_CHARGE_RATE;
					chargeDelay		= Constants.DEFAULT_CRUISER_ENGINE_DELAY;
					hpMax = hp; hpPercent = 1;
					break;
				case SHIELDS:
					hpMax			= Constants.DEFAULT_CRUISER_SHIELD_HP_MAX;
					charge			= Constants.DEFAULT_CRUISER_SHIELD_CHARGE_MAX;
					chargeMax		= Constants.DEFAULT_CRUISER_SHIELD_CHARGE_MAX;
					chargeRate		= Constants.DEFAULT_CRUISER_SHIELD_CHARGE_RATE;
					chargeDelay		= Constants.DEFAULT_CRUISER_SHIELD_DELAY;
					// Shield slots also write the owning ship's shield radius, both plain and
					// squared, used by hitShield and shootBeam.
					shieldDistance2	= Constants.DISTANCE2_CRUISER_SHIELD_HIT;
					shieldDistance	= Constants.DISTANCE_CRUISER_SHIELD_HIT;
					hp = hpMax; hpPercent = 1;
					break;
				case WEAPON:
					minRange2		= 0;
					range2			= Constants.DEFAULT_WEAPON_RANGE2;
					hpMax			= Constants.DEFAULT_CRUISER_WEAPON_HP_MAX;
					hp				= Constants.DEFAULT_CRUISER_WEAPON_HP_MAX;
					charge			= Constants.DEFAULT_CRUISER_WEAPON_CHARGE_MAX;
					chargeMax		= Constants.DEFAULT_CRUISER_WEAPON_CHARGE_MAX;
					chargeRate		= Constants.DEFAULT_CRUISER_WEAPON_CHARGE_RATE;
					chargeDelay		= Constants.DEFAULT_CRUISER_WEAPON_DELAY;
					hp = hpMax; hpPercent = 1;
					break;
				}
				break;
			case FIGHTER:
				switch(systemType) {
				case ENGINE:
					hp				= Constants.DEFAULT_FIGHTER_ENGINE_HP_MAX;
					charge			= Constants.DEFAULT_FIGHTER_ENGINE_CHARGE_MAX;
					chargeMax		= Constants.DEFAULT_FIGHTER_ENGINE_CHARGE_MAX;
					chargeRate		= Constants.DEFAULT_FIGHTER_ENGINE_CHARGE_RATE;
					chargeDelay		= Constants.DEFAULT_FIGHTER_ENGINE_DELAY;
					hpMax = hp; hpPercent = 1;
					break;
				case SHIELDS:
					hpMax			= Constants.DEFAULT_FIGHTER_SHIELD_HP_MAX;
					// Bombers get their own shield charge and radius; every other fighter uses the
					// fighter defaults.
					if (shipSubType == Constants.ShipSubType.BOMBER) {
						charge		= Constants.DEFAULT_BOMBER_SHIELD_CHARGE_MAX;
						chargeMax	= Constants.DEFAULT_BOMBER_SHIELD_CHARGE_MAX;
						chargeRate	= Constants.DEFAULT_BOMBER_SHIELD_CHARGE_RATE;
						chargeDelay	= Constants.DEFAULT_BOMBER_SHIELD_DELAY;
						shieldDistance2	= Constants.DISTANCE2_BOMBER_SHIELD_HIT;
						shieldDistance	= Constants.DISTANCE_BOMBER_SHIELD_HIT;
					} else {
						charge		= Constants.DEFAULT_FIGHTER_SHIELD_CHARGE_MAX;
						chargeMax	= Constants.DEFAULT_FIGHTER_SHIELD_CHARGE_MAX;
						chargeRate	= Constants.DEFAULT_FIGHTER_SHIELD_CHARGE_RATE;
						chargeDelay	= Constants.DEFAULT_FIGHTER_SHIELD_DELAY;
						shieldDistance2	= Constants.DISTANCE2_FIGHTER_SHIELD_HIT;
						shieldDistance	= Constants.DISTANCE_FIGHTER_SHIELD_HIT;
					}
					hp = hpMax; hpPercent = 1;
					break;
				case WEAPON:
					minRange2		= 0;
					range2			= Constants.DEFAULT_WEAPON_RANGE2;
					hpMax			= Constants.DEFAULT_FIGHTER_WEAPON_HP_MAX;
					hp				= Constants.DEFAULT_FIGHTER_WEAPON_HP_MAX;
					charge			= Constants.DEFAULT_FIGHTER_WEAPON_CHARGE_MAX;
					chargeMax		= Constants.DEFAULT_FIGHTER_WEAPON_CHARGE_MAX;
					chargeRate		= Constants.DEFAULT_FIGHTER_WEAPON_CHARGE_RATE;
					chargeDelay		= Constants.DEFAULT_FIGHTER_WEAPON_DELAY;
					hp = hpMax; hpPercent = 1;
					fireAngleDelta *= 1;
					break;
				}
				break;
			}
		}
		
		/**
		 * Turns the slot into a weapon. Missiles and beams get a minimum range of one ship height
		 * so they do not fire point blank, and the ship-wide attack band is narrowed to fit this
		 * weapon.
		 */
		public void setWeaponType(Constants.ProjectileType projectileType, Constants.MountType weaponType) {
			this.projectileType = projectileType;
			this.weaponType = weaponType;

			// Projectile types not listed keep the charge and zero minimum range set in the
			// constructor.
			switch(projectileType) {
			case MISSILE:
				chargeMax = Constants.DEFAULT_MISSILE_CHARGE_MAX;
				charge = chargeMax;
				minRange2 = height*height;
				break;
			case BEAM:
				duration = Constants.DEFAULT_BEAM_DURATION;
				minRange2 = height*height;
				break;
			}
			
			// Widens the ship's minimum and narrows its maximum so that the band holds for every
			// mounted weapon; the constructor later multiplies the minimum by 1.2.
			if (minRange2 > minAttackRange2)
				minAttackRange2 = minRange2;
			if (range2 < maxAttackRange2)
				maxAttackRange2 = range2;
			
			// Scaled after charge was set, so for non-missile weapons charge may no longer equal
			// chargeMax until the recharge in updateSystems clamps it up to the new max.
			chargeMax *= Constants.option_higher_damage_lower_fire_rate_factor;
		}
		
		/**
		 * True when the mount point lies strictly inside the sector shrunk by the given fraction
		 * on every side; 0 means anywhere inside, and a negative fraction also accepts points
		 * slightly outside.
		 */
		private boolean withinSectorBounds(float within) {
			float tx = position.x;
			float ty = position.y;
			return tx > g.SECTOR_WIDTH * within &&
				   ty > g.SECTOR_HEIGHT * within &&
				   tx < g.SECTOR_WIDTH - g.SECTOR_WIDTH * within &&
				   ty < g.SECTOR_HEIGHT - g.SECTOR_HEIGHT * within;
		}
		
		public void setLocation(float x, float y) {
			offset.set(x, y);
		}
		
		/**
		 * Lowers hp and returns true only when this hit drops it to zero or below, which callers
		 * use to count a destroyed system; hp is clamped at 0.
		 */
		public boolean damage(float damage) {
			hp -= damage;
			if (hp <= 0) {
				hp = 0;
				hpPercent = 0;
				return true;
			}
			hpPercent = hp / hpMax;
			return false;
		}
		
		/**
		 * Called by updateSystems only for an installed, working weapon whose charge is exactly
		 * full and whose mount is inside the sector. It picks a target ship, then a subsystem on
		 * it, aims a turret, spends the charge and spawns the shot; when no target is found it
		 * returns early and charge stays full, so it retries on the next call.
		 */
		private void updateWeaponSystem() {
			if (systemType != Constants.SystemType.WEAPON)
				return;

			// find candidate targets
			Ship bestTarget = null;
			// Targets must be closer than the weapon's range; each accepted candidate then
			// tightens this limit so the nearest valid ship wins.
			float smallestDistance = range2; // initial cutoff

			for(Ship foe : g.ships) {
				if (id == foe.id)
					continue; // don't shoot yourself
				if (isFriendly(foe)) // don't shoot friendly
					continue;
				if (foe.state == Constants.ShipState.EXPLODING || foe.state == Constants.ShipState.DEAD)
					continue;
				// Accepts ships up to 5% of the sector size outside its edges.
				if (!foe.withinSectorBounds(-0.05f))
					continue;
				
				// Squared distance, compared with the squared ranges.
				float dis = position.dst2(foe.position);
				if (projectileType != Constants.ProjectileType.BEAM && dis <= minRange2)
					return;
				// For POINT mounts the target must also lie within fireAngleDelta degrees of the
				// mount's facing; turrets accept any bearing.
				if (dis < smallestDistance && dis > minRange2) {
					// in range!
					if (weaponType != Constants.MountType.POINT || Constants.angleNearAngle(angle, Constants.getAngle(position, foe.position), fireAngleDelta)) {
						// With focus fire, the ship's own engaged target is taken at once whatever
						// its distance.
						if (ai.focusFire && ai.state == AIState.ENGAGING_ENEMY && foe == Ship.this.targetShip) {
							bestTarget = foe;
							break; // nothing beats the preferred target
						} else if (bestTarget != null && ai.preferHullDamage && bestTarget.shields.chargePercent <= 0 && foe.shields.chargePercent > 0) {
							// With preferHullDamage, once an unshielded ship is chosen a shielded
							// one is never swapped in, even when closer.
							continue;
						}
						bestTarget = foe;
						smallestDistance = dis;
					}
				}
			}
			
			if (bestTarget == null)
				return;
			
			// Resets the cutoff to full range before searching the target's subsystems.
			targetShip = bestTarget;
			smallestDistance = range2;
			
			// see if best target has a system we can hit (ignore fighters)
			int closestSystem = -1;
			// Fighters are never searched for subsystems, so hits on them always go to the hull.
			for(int i = 0; i < targetShip.systems.length && targetShip.shipType != Constants.ShipType.FIGHTER; i++) {
				if (!targetShip.systems[i].installed)
					continue;
				if (targetShip.systems[i].hpPercent <= 0)
					continue; // disabled system
				
				// Picks the nearest installed, working subsystem in range; POINT mounts use a
				// fixed 20 degree aiming cone here.
				float dis = position.dst2(targetShip.systems[i].position);
				if (dis < smallestDistance && dis > minRange2) {
					// within range of weapon
					if (weaponType != Constants.MountType.POINT ||
						Constants.angleNearAngle(angle, Constants.getAngle(position, targetShip.systems[i].position), 20)) {
						// lined up
						closestSystem = i;
						smallestDistance = dis;
					}
				}
			}
			System shipSubSystem = null;
			// Index -1 means aim at the ship itself; shootBeam relies on this value.
			if (closestSystem == -1) {
				// no ship subsystem to target
				targetShipSystemIndex = -1;
			} else {
				targetShipSystemIndex = closestSystem;
				shipSubSystem = targetShip.systems[targetShipSystemIndex];
			}
			
			// Turrets snap to the target; adding 360 then taking % 360 keeps the angle in 0 to
			// 360, e.g. -30 becomes 330.
			if (weaponType == Constants.MountType.TURRET) {
				if (shipSubSystem == null) {
					angle = (Constants.getAngle(position, targetShip.position)+360) % 360;
				} else {
					angle = (Constants.getAngle(position, shipSubSystem.position)+360) % 360;
				}
			}

			// The shot uses up the full charge; updateSystems refills it at chargeRate per time
			// unit.
			charge = 0;
			chargePercent = 0;
			if (burstMax > 0) {
				burstCount++;
				if (burstCount >= burstMax) {
					burstCount = 0;
					// After the last burst shot the charge drops below zero, so the next shot
					// waits for burstCoolDown extra charge. For the Epsilon Eridani bomber
					// (burstMax 5, burstCoolDown 10 times chargeMax) five shots come one charge
					// apart, then the sixth needs eleven charges.
					charge = 0 - burstCoolDown;
				}
			}
			
			// prep weapon to shoot
			float projectileRotation = 0;
			
			// check if secondary projectile should be fired
			Constants.ProjectileType firingProjectile;
			// A secondary projectile is used only while the target's shield charge is zero or
			// below, i.e. down or collapsed.
			if (secondaryProjectile != null && targetShip.shields.charge <= 0) {
				firingProjectile = secondaryProjectile;
			} else {
				firingProjectile = projectileType;
			}
			
			// shoot!
			switch(firingProjectile) {
			// Missiles receive the target ship and subsystem, unlike lasers and ion shots, which
			// get null for both.
			case MISSILE:
				if (shipType == Constants.ShipType.FIGHTER)
					g.spawnProjectile(Constants.ProjectileType.FIGHTER_MISSILE, level, position.x, position.y, Constants.SPEED_MISSILE, angle, this.angle, 0, Ship.this, targetShip, shipSubSystem);
				else
					g.spawnProjectile(Constants.ProjectileType.MISSILE, level, position.x, position.y, Constants.SPEED_MISSILE, angle, this.angle, 0, Ship.this, targetShip, shipSubSystem);
				break;
			case BEAM:
				// A beam stays on for duration; this first call hits at once, and updateSystems
				// calls shootBeam again each step until stateTimer runs out.
				state = Constants.SystemState.SHOOTING;
				stateTimer = duration;
				shootBeam();
				// Beams count as hitting when they start, unlike the other projectiles.
				Constants.staticStats.get(faction).projectilesHit++;
				break;
			case LASER:
				// Turrets add up to 10 degrees of random spread either way.
				if (weaponType == Constants.MountType.TURRET)
					projectileRotation = MathUtils.random(-10f, 10f);
				if (shipType == Constants.ShipType.FIGHTER)
					g.spawnProjectile(Constants.ProjectileType.FIGHTER_LASER, level, position.x, position.y, Constants.SPEED_LASER, angle + projectileRotation, this.angle, 0, Ship.this, null, null);
				else
					g.spawnProjectile(Constants.ProjectileType.LASER, level, position.x, position.y, Constants.SPEED_LASER, angle + projectileRotation, this.angle, 0, Ship.this, null, null);
				break;
			// Ion shots fly at a fixed speed of .5.
			case ION_CANNON:
				if (weaponType == Constants.MountType.TURRET)
					projectileRotation = MathUtils.random(-10f, 10f);
				if (shipType == Constants.ShipType.FIGHTER)
					g.spawnProjectile(Constants.ProjectileType.FIGHTER_ION, level, position.x, position.y, .5f, angle + projectileRotation, this.angle, 0, Ship.this, null, null);
				else
					g.spawnProjectile(Constants.ProjectileType.ION_CANNON, level, position.x, position.y, .5f, angle + projectileRotation, this.angle, 0, Ship.this, null, null);
				break;
			}
			// Counts every shot, beams included.
			Constants.staticStats.get(faction).projectilesSpawned++;
		} // updateWeaponSystem()
		
		/**
		 * Places the beam end point and applies one step of damage by testing a zero-speed BEAM
		 * projectile against the target's shield and then its hull. It relies on targetShip and
		 * targetShipSystemIndex set by updateWeaponSystem.
		 */
		private void shootBeam() {
			// A shielded target, or no chosen subsystem, makes the beam strike the hull instead of
			// a system.
			if (targetShip.shields.chargePercent > 0 || targetShipSystemIndex == -1) {
				beamTarget.x = targetShip.position.x;
				beamTarget.y = targetShip.position.y;
				// For non-fighters the aim point moves a quarter width from the centre toward the
				// shooter, the near side of the hull.
				if (targetShip.shipType != Constants.ShipType.FIGHTER) {
					// A vector of quarter-width length, rotated to point from target to shooter
					// and added to the centre.
					Vector2 change = new Vector2(0, targetShip.width/4f);
					change.rotate(Constants.getAngle(beamTarget, position));
					beamTarget.add(change);
				}
				if (weaponType == Constants.MountType.TURRET)
					this.angle = Constants.getAngle(position, targetShip.position) + 360;
			} else {
				// A subsystem that is already destroyed ends the beam after this step.
				if (targetShip.systems[targetShipSystemIndex].hpPercent <= 0) {
					state = Constants.SystemState.NONE;
				}
				beamTarget.x = targetShip.systems[targetShipSystemIndex].position.x;
				beamTarget.y = targetShip.systems[targetShipSystemIndex].position.y;
				if (weaponType == Constants.MountType.TURRET)
					this.angle = Constants.getAngle(position, targetShip.systems[targetShipSystemIndex].position) + 360;
			}
			
			// collect projectile and check hitShield
			Projectile p = new Projectile(g, Constants.ProjectileType.BEAM, level, beamTarget.x, beamTarget.y, 0, 0, 0, 0, Ship.this, null, null);
			// When the shield absorbs the hit, the drawn end point moves to the shield edge along
			// the line from the target to the shooter.
			if (targetShip.hitShield(p)) {
				beamTarget.set(0, targetShip.shieldDistance);
				beamTarget.rotate(Constants.getAngle(targetShip.position, position));
				beamTarget.add(targetShip.position);
			} else {
				if (targetShip.hitHull(p)) {
					// Hit sparks are added only on calls where g.periodic_10PerSec is 0.
					if (g.periodic_10PerSec == 0) {
						g.effects.add(new Animation(AnimationType.HIT, 0, 25, p.position.x, p.position.y, Constants.toRGB(255,255,0,100), 1, AnimationLabel.BEAM_HIT_EXPLOSION));
						g.effects.add(new Animation(AnimationType.HIT, 1, 25, p.position.x, p.position.y, Constants.toRGB(255,0,0,100), 1, AnimationLabel.BEAM_HIT_EXPLOSION));
					}
				}
			}
			// A dead or exploding target ends the beam; updateSystems will then stop calling
			// shootBeam.
			if (targetShip.state == Constants.ShipState.DEAD || targetShip.state == Constants.ShipState.EXPLODING) {
				if (id == g.ships.get(0).id)
					g.log("Ship 0 target state != ACTIVE");
				state = Constants.SystemState.NONE;
			}
		}
		
		public Ship getShip() {
			return Ship.this;
		}
	}
	
	int level;
	float width;
	float height;
	/**
	 * Shield radius, plain and squared, set by the shield System constructor.
	 */
	float shieldDistance, shieldDistance2;
	float moveAcceleration;
	float moveSpeedGoal;
	/**
	 * moveAngle is the heading of travel; rotateAngle is the way the hull faces. In SYNC rotation
	 * they are kept equal.
	 */
	float moveAngle;
	float moveAngleSpeed;
	float moveAngleDelta;
	float moveSpeed;
	float moveSpeedMax;
	float moveSpeedActual;
	float stopDistance2;
	float rotateSpeedMax;
	float rotateAngle;
	float rotateSpeed;
	/**
	 * Set to 360 / moveSpeedMax in setLoadout; the ORBIT state derives its orbit speed from it.
	 */
	float rotatePeriod;
	float targetAngle;
	
	/**
	 * hullPercent is hull / hullMax, clamped at 0 in hitHull.
	 */
	float hull, hullMax, hullPercent;
	/**
	 * Ion damage left before the ship is disabled; starts at hullMax and is reset to it when a
	 * disabled ship recovers.
	 */
	float ionDamage;
	
	/**
	 * Alpha lost per unit of elapsed time by a rotation indicator that is within 15 degrees of the
	 * hull's facing.
	 */
	float rotateAlphaPerDegrees;

	/**
	 * Per-class AI tuning read by updateAI, engageNearestEnemy, findNearestEnemy and
	 * updateWeaponSystem. Shield and hull values are fractions from 0 to 1, compared against
	 * shields.chargePercent and hullPercent.
	 */
	public class AI {
		AIState state = AIState.IDLE;
		float shieldRetreatThreshold = 0;	// below this shield % ship will retreat
		float shieldAttackThreshold = .5f;		// above this shield % ship will try to engage
		float hullRetreatThreshold = 0;	// below this hull % ship will retreat
		float hullAttackThreshold = 0;		// above this hull % ship will try to engage
		boolean straightAttackPath = false;	// ship will take straightest path when in attack mode
		float finishEnemyThreshold = 0;
		boolean preferHullDamage = false;
		boolean focusFire = false;
		boolean focusEngage = false;
		boolean keepDistance = false;
		boolean matchTargetSpeed = true;
		boolean attackRuns = false;
		
		/**
		 * Sets the flags for the ship class; it must run after shipClass is set, which the Ship
		 * constructor does before calling it. Classes not listed keep the field defaults.
		 */
		public void init() {
			switch(shipClass) {
			case EARTH_CRUISER:
				shieldRetreatThreshold = 0;
				shieldAttackThreshold = .5f;
				hullRetreatThreshold = 0;
				hullAttackThreshold = 0;
				straightAttackPath = false;
				finishEnemyThreshold = 0;
				preferHullDamage = true;
				focusFire = false;
				focusEngage = false;
				keepDistance = false;
				matchTargetSpeed = false;
				break;
			case EARTH_MISSILE_FRIGATE:
				shieldRetreatThreshold = 0;
				shieldAttackThreshold = .5f;
				hullRetreatThreshold = 0;
				hullAttackThreshold = 0;
				straightAttackPath = false;
				finishEnemyThreshold = 0;
				preferHullDamage = true;
				focusFire = false;
				focusEngage = false;
				keepDistance = false;
				matchTargetSpeed = false;
				break;
			case GLIESE_581_DREADNAUGHT:
				// Negative infinity thresholds mean shield and hull levels never trigger a retreat
				// and always allow attacking again.
				shieldRetreatThreshold = Float.NEGATIVE_INFINITY;
				shieldAttackThreshold = Float.NEGATIVE_INFINITY;
				hullRetreatThreshold = Float.NEGATIVE_INFINITY;
				hullAttackThreshold = Float.NEGATIVE_INFINITY;
				straightAttackPath = true;
				finishEnemyThreshold = 0;
				preferHullDamage = false;
				focusFire = false;
				focusEngage = true;
				keepDistance = false;
				matchTargetSpeed = false;
				break;
			case GLIESE_581_CORVETTE:
				shieldRetreatThreshold = Float.NEGATIVE_INFINITY;
				shieldAttackThreshold = Float.NEGATIVE_INFINITY;
				hullRetreatThreshold = Float.NEGATIVE_INFINITY;
				hullAttackThreshold = Float.NEGATIVE_INFINITY;
				straightAttackPath = true;
				finishEnemyThreshold = 0;
				preferHullDamage = false;
				focusFire = false;
				focusEngage = true;
				keepDistance = false;
				matchTargetSpeed = false;
				break;
			case EPSILON_ERIDANI_GUNBOAT:
				shieldRetreatThreshold = 0;
				shieldAttackThreshold = .75f;
				hullRetreatThreshold = 0;
				hullAttackThreshold = 0;
				straightAttackPath = false;
				finishEnemyThreshold = 0;
				preferHullDamage = false;
				focusFire = false;
				focusEngage = false;
				keepDistance = true;
				matchTargetSpeed = false;
				break;
			case EPSILON_ERIDANI_DESTROYER:
				shieldRetreatThreshold = 0;
				shieldAttackThreshold = .5f;
				hullRetreatThreshold = 0;
				hullAttackThreshold = 0;
				straightAttackPath = false;
				finishEnemyThreshold = 0;
				preferHullDamage = false;
				focusFire = false;
				focusEngage = false;
				keepDistance = false;
				matchTargetSpeed = true;
				break;
			case EARTH_FIGHTER:
				shieldRetreatThreshold = 0;
				shieldAttackThreshold = .5f;
				hullRetreatThreshold = 0;
				hullAttackThreshold = 0;
				straightAttackPath = true;
				finishEnemyThreshold = 0;
				preferHullDamage = true;
				focusFire = false;
				focusEngage = false;
				keepDistance = false;
				attackRuns = true;
				matchTargetSpeed = true;
				break;
			case GLIESE_581_FIGHTER:
				shieldRetreatThreshold = Float.NEGATIVE_INFINITY;
				shieldAttackThreshold = Float.NEGATIVE_INFINITY;
				hullRetreatThreshold = Float.NEGATIVE_INFINITY;
				hullAttackThreshold = Float.NEGATIVE_INFINITY;
				straightAttackPath = true;
				finishEnemyThreshold = 0;
				preferHullDamage = true;
				focusFire = false;
				focusEngage = false;
				keepDistance = false;
				attackRuns = true;
				matchTargetSpeed = true;
				break;
			case EPSILON_ERIDANI_FIGHTER:
				shieldRetreatThreshold = 0;
				shieldAttackThreshold = .5f;
				hullRetreatThreshold = 0;
				hullAttackThreshold = 0;
				straightAttackPath = false;
				finishEnemyThreshold = 0;
				preferHullDamage = true;
				focusFire = false;
				focusEngage = false;
				keepDistance = true;
				attackRuns = false;
				matchTargetSpeed = true;
				break;
			case EARTH_BOMBER:
				shieldRetreatThreshold = 0;
				shieldAttackThreshold = .5f;
				hullRetreatThreshold = 0;
				hullAttackThreshold = 0;
				straightAttackPath = true;
				finishEnemyThreshold = 0;
				preferHullDamage = true;
				focusFire = false;
				focusEngage = false;
				keepDistance = false;
				attackRuns = true;
				matchTargetSpeed = true;
				break;
			case GLIESE_581_BOMBER:
				shieldRetreatThreshold = Float.NEGATIVE_INFINITY;
				shieldAttackThreshold = Float.NEGATIVE_INFINITY;
				hullRetreatThreshold = Float.NEGATIVE_INFINITY;
				hullAttackThreshold = Float.NEGATIVE_INFINITY;
				straightAttackPath = true;
				finishEnemyThreshold = 0;
				preferHullDamage = true;
				focusFire = false;
				focusEngage = false;
				keepDistance = false;
				attackRuns = true;
				matchTargetSpeed = true;
				break;
			case EPSILON_ERIDANI_BOMBER:
				shieldRetreatThreshold = 0;
				shieldAttackThreshold = .5f;
				hullRetreatThreshold = 0;
				hullAttackThreshold = 0;
				straightAttackPath = false;
				finishEnemyThreshold = 0;
				preferHullDamage = true;
				focusFire = false;
				focusEngage = false;
				keepDistance = false;
				attackRuns = false;
				matchTargetSpeed = true;
				break;
			}
		}
	}
	/**
	 * One AI object per ship; AI is an inner class, so init reads this ship's shipClass.
	 */
	AI ai = new AI();
	
	/**
	 * ACTIVE, DISABLED, EXPLODING or DEAD; many methods check it before acting.
	 */
	Constants.ShipState state = Constants.ShipState.ACTIVE;
	/**
	 * Time counter whose meaning depends on state: the disabled countdown from 5000, or time since
	 * the last explosion blast.
	 */
	long stateTimer = 0;
	/**
	 * Explosion step counter, raised by updateState and compared with explosionDelay and
	 * explosionStop.
	 */
	int stateCounter = 0;
	Constants.ShipMoveState moveState = Constants.ShipMoveState.STOPPED;
	Constants.ShipRotateState rotateState = Constants.ShipRotateState.NOT_ROTATING;
	float disabledAlpha = 1, disabledAlphaDelta = Constants.DISABLED_ALPHA_RATE;
	/**
	 * Shortcuts into systems set by setLoadout; sensors and hangar are not assigned there, so they
	 * are null unless set elsewhere.
	 */
	System engine, hangar, shields, sensors;

	/**
	 * targetPosition is the move goal, also used in SEEKING_ANGLE as a point one width ahead along
	 * the target angle; debugMoveDirection is only a marker point.
	 */
	Vector2 position, velocity, targetPosition, debugMoveDirection;
	int id;
	Ship targetShip;
	boolean showHPBar = false;
	
	Color color;
	/**
	 * Slot 0 is always SHIELDS, slot 1 SENSORS (not installed) and slot 2 ENGINE in every loadout
	 * built here; the rest are mostly weapons.
	 */
	System[] systems;

	// hit circles
	Vector2 hitCircles[], hitCirclesOffset[];
	/**
	 * Squared radius of each hit circle, indexed like hitCircles.
	 */
	float hitCirclesDst2[];
	ArrayList<Vector2> hitBox, hitBoxOffset;
	ArrayList<ArrayList<Vector2> > hitBoxes;
	
	// explosion animation timings
	int explosionDelay = 50;
	/**
	 * explosionDelay is both the time between blasts in updateState and the step at which
	 * animateExplosion switches to the final blasts; explosion ends once stateCounter passes
	 * explosionStop.
	 */
	int explosionStop = 55;
	
	/**
	 * Builds a ship in a fixed order: core vectors, id from GameLogic, then setLoadout for stats,
	 * subsystems and hit circles, and finally ai.init. The faction's spawn counter is bumped last.
	 */
	public Ship(GameLogic g, Constants.ShipType shipType, Constants.ShipClass shipClass, Constants.Faction faction, Constants.ShipLoadout loadout) {
		this.g = g;
		this.shipType = shipType;
		this.shipClass = shipClass;
		this.faction = faction;
		shieldHits = new ArrayList<ShieldHit>();
		rotationIndicators = new ArrayList<ShieldHit>();
		position = new Vector2();
		velocity = new Vector2();
		targetPosition = new Vector2();
		debugMoveDirection = new Vector2();
		// Ids come from GameLogic and are compared to tell this ship apart from others in g.ships.
		id = g.generateID();

		// A copy, because animateExplosion fades color.a and must not change the shared white
		// constant.
		color = Color.WHITE.cpy();
		color.a = 1;
		
		// Must run before ai.init and after shipType, shipClass and the position vector are set,
		// since System constructors read them.
		setLoadout(loadout);

		ai.init();
		
		// update stats
		Constants.staticStats.get(Ship.this.faction).spawns++;
	}
	
	/**
	 * Chooses per-class stats, subsystem slots, mount offsets and weapons, then derived values.
	 * shipSubType is set first in every branch because the System constructor reads it for
	 * shields. Each class also bumps the matching faction population counter on GameLogic.
	 */
	private void setLoadout(Constants.ShipLoadout loadout) {
		switch(shipType) {
		case CRUISER:
			switch(shipClass) {
			case EARTH_CRUISER:
				shipSubType = Constants.ShipSubType.REGULAR;

				// faction stats
				g.popEarth++;
				
				moveSpeedMax = Constants.SPEED_TRANS_CRUISER;
				// The Earth cruiser is 25% faster than the base cruiser speed.
				moveSpeedMax *= 1.25f;
				rotateSpeedMax = Constants.ROTATE_SPEED_CRUISER;
				width = Constants.WIDTH_EARTH_CRUISER;
				height = Constants.HEIGHT_EARTH_CRUISER;
				rotateAlphaPerDegrees = .0013071896f;

				// Offsets given to setLocation are in ship-local units before rotation, with y
				// along the hull's forward axis.
				systems = new System[9];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.HANGAR, false);
				
				systems[4] = new System(this, Constants.SystemType.WEAPON, true);
				systems[5] = new System(this, Constants.SystemType.WEAPON, true);
				systems[6] = new System(this, Constants.SystemType.WEAPON, true);
				systems[7] = new System(this, Constants.SystemType.WEAPON, true);
				systems[8] = new System(this, Constants.SystemType.WEAPON, true);
				systems[4].setLocation(0, 43);
				systems[5].setLocation(18, 14);
				systems[6].setLocation(18, -6);
				systems[7].setLocation(-19, -6);
				systems[8].setLocation(-18, 14);
				// The loadout only picks the projectile type for the five turrets; their positions
				// are fixed above.
				switch(loadout) {
				case EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS:
					systems[4].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.TURRET);
					systems[5].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					systems[6].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					systems[7].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					systems[8].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					break;
				case ALL_ION:
					systems[4].setWeaponType(Constants.ProjectileType.ION_CANNON, Constants.MountType.TURRET);
					systems[5].setWeaponType(Constants.ProjectileType.ION_CANNON, Constants.MountType.TURRET);
					systems[6].setWeaponType(Constants.ProjectileType.ION_CANNON, Constants.MountType.TURRET);
					systems[7].setWeaponType(Constants.ProjectileType.ION_CANNON, Constants.MountType.TURRET);
					systems[8].setWeaponType(Constants.ProjectileType.ION_CANNON, Constants.MountType.TURRET);
					break;
				case ALL_BEAM:
					systems[4].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.TURRET);
					systems[5].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.TURRET);
					systems[6].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.TURRET);
					systems[7].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.TURRET);
					systems[8].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.TURRET);
					break;
				case EARTH_CRUISER_FRONT_BEAM_MIDDLE_ION_BACK_LASERS:
					systems[4].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.TURRET);
					systems[5].setWeaponType(Constants.ProjectileType.ION_CANNON, Constants.MountType.TURRET);
					systems[6].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					systems[7].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					systems[8].setWeaponType(Constants.ProjectileType.ION_CANNON, Constants.MountType.TURRET);
					break;
				case RANDOM:
					// MathUtils.random() is below 1, so the cast index stays within the enum's
					// range.
					systems[4].setWeaponType(Constants.ProjectileType.values()[(int) (MathUtils.random() * Constants.ProjectileType.values().length)], Constants.MountType.TURRET);
					systems[5].setWeaponType(Constants.ProjectileType.values()[(int) (MathUtils.random() * Constants.ProjectileType.values().length)], Constants.MountType.TURRET);
					systems[6].setWeaponType(Constants.ProjectileType.values()[(int) (MathUtils.random() * Constants.ProjectileType.values().length)], Constants.MountType.TURRET);
					systems[7].setWeaponType(Constants.ProjectileType.values()[(int) (MathUtils.random() * Constants.ProjectileType.values().length)], Constants.MountType.TURRET);
					systems[8].setWeaponType(Constants.ProjectileType.values()[(int) (MathUtils.random() * Constants.ProjectileType.values().length)], Constants.MountType.TURRET);
					break;
				case ALL_LASER:
				case ALL_MISSILE:
				default:
					systems[4].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					systems[5].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					systems[6].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					systems[7].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					systems[8].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					break;
				}
				systems[4].level = 2;
				systems[5].level = 2;
				systems[6].level = 2;
				systems[7].level = 2;
				systems[8].level = 2;

				// Named shortcuts point at the same objects held in systems, so changes through
				// either are shared.
				shields = systems[0];
				shields.setLocation(-19, -21);
				engine = systems[2];
				engine.setLocation(0, -42);
				
				// Cruiser hull is 40% above the cruiser default.
				hull = Constants.DEFAULT_CRUISER_HULL_MAX*1.4f;
				hullMax = hull;
				hullPercent = 1;
				break;
			case EARTH_MISSILE_FRIGATE:
				shipSubType = Constants.ShipSubType.REGULAR;

				// faction stats
				g.popEarth++;
				
				moveSpeedMax = Constants.SPEED_TRANS_EARTH_MISSILE_FRIGATE;
				rotateSpeedMax = Constants.ROTATE_SPEED_EARTH_MISSILE_FRIGATE;
				width = Constants.WIDTH_EARTH_MISSILE_FRIGATE;
				height = Constants.HEIGHT_EARTH_MISSILE_FRIGATE;
				rotateAlphaPerDegrees = .0010457516f;
				
				systems = new System[10];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.ENGINE, true);
				systems[4] = new System(this, Constants.SystemType.WEAPON, true);
				systems[5] = new System(this, Constants.SystemType.WEAPON, true);
				systems[6] = new System(this, Constants.SystemType.WEAPON, true);
				systems[7] = new System(this, Constants.SystemType.WEAPON, true);
				systems[8] = new System(this, Constants.SystemType.WEAPON, true);
				systems[9] = new System(this, Constants.SystemType.WEAPON, true);
				
				systems[4].setLocation(-45, -2);
				systems[5].setLocation(-33, -2);
				systems[6].setLocation(-21, -2);
				systems[7].setLocation(21, -2);
				systems[8].setLocation(33, -2);
				systems[9].setLocation(45, -2);
				systems[4].angle = 0;
				systems[5].angle = 0;
				systems[6].angle = 0;
				systems[7].angle = 0;
				systems[8].angle = 0;
				systems[9].angle = 0;
				
				switch(loadout) {
				case EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS:
				case EARTH_CRUISER_FRONT_BEAM_MIDDLE_ION_BACK_LASERS:
				case ALL_BEAM:
				case ALL_ION:
				case ALL_LASER:
				case RANDOM:
				case ALL_MISSILE:
				default:
					systems[4].setWeaponType(Constants.ProjectileType.MISSILE, Constants.MountType.PORT);
					systems[5].setWeaponType(Constants.ProjectileType.MISSILE, Constants.MountType.PORT);
					systems[6].setWeaponType(Constants.ProjectileType.MISSILE, Constants.MountType.PORT);
					systems[7].setWeaponType(Constants.ProjectileType.MISSILE, Constants.MountType.PORT);
					systems[8].setWeaponType(Constants.ProjectileType.MISSILE, Constants.MountType.PORT);
					systems[9].setWeaponType(Constants.ProjectileType.MISSILE, Constants.MountType.PORT);
					break;
				}

				shields = systems[0];
				shields.setLocation(0, -26);
				engine = systems[2];
				engine.setLocation(-32, -41);
				// Slot 3 is a second engine whose damage and ion drain go to the main engine
				// through systemPointer.
				systems[3].systemPointer = engine;
				systems[3].setLocation(32, -41);

				hull = Constants.DEFAULT_CRUISER_HULL_MAX*1.4f;
				hullMax = hull;
				hullPercent = 1;
				break;
			case GLIESE_581_DREADNAUGHT:
				shipSubType = Constants.ShipSubType.REGULAR;

				// faction stats
				g.popGliese581++;

				moveSpeedMax = Constants.SPEED_TRANS_GLIESE_581_DREADNAUGHT;
				rotateSpeedMax = Constants.ROTATE_SPEED_GLIESE_581_DREADNAUGHT;
				width = Constants.WIDTH_GLIESE_581_DREADNAUGHT;
				height = Constants.HEIGHT_GLIESE_581_DREADNAUGHT;
				rotateAlphaPerDegrees = .0015686274f;

				systems = new System[9];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.WEAPON, true);
				systems[4] = new System(this, Constants.SystemType.WEAPON, true);
				systems[5] = new System(this, Constants.SystemType.WEAPON, true);
				systems[6] = new System(this, Constants.SystemType.WEAPON, true);
				systems[7] = new System(this, Constants.SystemType.WEAPON, true);
				systems[8] = new System(this, Constants.SystemType.WEAPON, true);

				systems[3].setLocation(-10, -4);
				systems[4].setLocation(10, -2);
				systems[5].setLocation(-30, 42);
				systems[6].setLocation(30, 42);
				systems[7].setLocation(-18, 17);
				systems[8].setLocation(18, 17);
				systems[3].angle = 0;
				systems[4].angle = 0;
				systems[5].angle = 0;
				systems[6].angle = 0;
				systems[7].angle = 0;
				systems[8].angle = 0;
				
				switch(loadout) {
				case ALL_LASER:
					systems[3].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[4].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[5].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[6].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[7].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[8].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					break;
				default:
					systems[3].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[4].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[5].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[6].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[7].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[8].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					break;
				}
				// Doubles the recharge speed of all six lasers, so they fire twice as often.
				systems[3].chargeRate *= 2;
				systems[4].chargeRate *= 2;
				systems[5].chargeRate *= 2;
				systems[6].chargeRate *= 2;
				systems[7].chargeRate *= 2;
				systems[8].chargeRate *= 2;
				systems[3].level = 2;
				systems[4].level = 2;
				systems[5].level = 2;
				systems[6].level = 2;
				systems[7].level = 2;
				systems[8].level = 2;
				
				shields = systems[0];
				shields.setLocation(-30, -26);
				engine = systems[2];
				engine.setLocation(0, -34);

				hull = Constants.DEFAULT_CRUISER_HULL_MAX;
				hullMax = Constants.DEFAULT_CRUISER_HULL_MAX;
				hullPercent = 1;
				break;
			case GLIESE_581_CORVETTE:
				shipSubType = Constants.ShipSubType.REGULAR;
				
				// faction stats
				g.popGliese581++;

				moveSpeedMax = Constants.SPEED_TRANS_GLIESE_581_CORVETTE;
				rotateSpeedMax = Constants.ROTATE_SPEED_GLIESE_581_CORVETTE;
				width = Constants.WIDTH_GLIESE_581_CORVETTE;
				height = Constants.HEIGHT_GLIESE_581_CORVETTE;
				rotateAlphaPerDegrees = .0015686274f;
				
				systems = new System[9];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.WEAPON, true);
				systems[4] = new System(this, Constants.SystemType.WEAPON, true);
				systems[5] = new System(this, Constants.SystemType.WEAPON, true);
				systems[6] = new System(this, Constants.SystemType.WEAPON, true);
				systems[7] = new System(this, Constants.SystemType.WEAPON, true);
				systems[8] = new System(this, Constants.SystemType.WEAPON, true);
				
				systems[3].setLocation(-18, 48);
				systems[4].setLocation(-10, 33);
				systems[5].setLocation(-3, 8);
				systems[6].setLocation(2, 8);
				systems[7].setLocation(9, 32);
				systems[8].setLocation(17, 48);
				systems[3].angle = 0;
				systems[4].angle = 0;
				systems[5].angle = 0;
				systems[6].angle = 0;
				systems[7].angle = 0;
				systems[8].angle = 0;
				
				switch(loadout) {
				case ALL_LASER:
					systems[3].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					systems[4].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					systems[5].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[6].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[7].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					systems[8].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					break;
				default:
					systems[3].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					systems[4].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					systems[5].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					systems[6].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					systems[7].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					systems[8].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					break;
				}
				// The corvette's six weapons recharge five times as fast and use level 7.
				systems[3].chargeRate *= 5;
				systems[4].chargeRate *= 5;
				systems[5].chargeRate *= 5;
				systems[6].chargeRate *= 5;
				systems[7].chargeRate *= 5;
				systems[8].chargeRate *= 5;
				systems[3].level = 7;
				systems[4].level = 7;
				systems[5].level = 7;
				systems[6].level = 7;
				systems[7].level = 7;
				systems[8].level = 7;
				
				shields = systems[0];
				shields.setLocation(-21, -39);
				engine = systems[2];
				engine.setLocation(0, -50);
				
				hull = Constants.DEFAULT_CRUISER_HULL_MAX;
				hullMax = Constants.DEFAULT_CRUISER_HULL_MAX;
				hullPercent = 1;
				break;
			case EPSILON_ERIDANI_GUNBOAT:
				shipSubType = Constants.ShipSubType.REGULAR;

				// faction stats
				g.popEpsilonEridani++;

				moveSpeedMax = Constants.SPEED_TRANS_EPSILON_ERIDANI_GUNBOAT;
				rotateSpeedMax = Constants.ROTATE_SPEED_EPSILON_ERIDANI_GUNBOAT;
				width = Constants.WIDTH_EPSILON_ERIDANI_GUNBOAT;
				height = Constants.HEIGHT_EPSILON_ERIDANI_GUNBOAT;
				rotateAlphaPerDegrees = .0020915032f;

				systems = new System[8];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.WEAPON, true);
				systems[4] = new System(this, Constants.SystemType.WEAPON, true);
				systems[5] = new System(this, Constants.SystemType.WEAPON, true);
				systems[6] = new System(this, Constants.SystemType.WEAPON, true);
				
				// Second engine slot, linked to the main engine via systemPointer below.
				systems[7] = new System(this, Constants.SystemType.ENGINE, true);

				systems[3].setLocation(17, 6);
				systems[4].setLocation(-13, -21);
				systems[5].setLocation(-18, 26);
				systems[6].setLocation(14, 27);

				switch(loadout) {
				case EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS:
				case ALL_ION:
				case ALL_BEAM:
				case EARTH_CRUISER_FRONT_BEAM_MIDDLE_ION_BACK_LASERS:
				case ALL_LASER:
				case RANDOM:
				default:
					// Each of slots 3 to 6 fires ion shots and switches to lasers once the
					// target's shields are down; chargeRate /= 3 makes them fire three times
					// slower.
					for(int i = 3; i <= 6; i++) {
						systems[i].setWeaponType(Constants.ProjectileType.ION_CANNON, Constants.MountType.TURRET);
						systems[i].secondaryProjectile = Constants.ProjectileType.LASER;
						systems[i].level = 7;
						systems[i].chargeRate /= 3;
					}
					break;
				}
				shields = systems[0];
				// Shield capacity is raised 35% and refilled; the hull below pays for it.
				shields.chargeMax *= 1.35f;
				shields.charge = shields.chargeMax;
				shields.setLocation(-13, -2);
				engine = systems[2];
				engine.hpMax *= 2;
				engine.hp = engine.hpMax;
				engine.setLocation(-5, -45);
				systems[7].systemPointer = engine;
				systems[7].setLocation(15, -33);
				
				// Hull loses 3 points per extra shield point; for instance, a default shield max
				// of 100 gives 135 here, so hull is the cruiser default minus 105.
				hull = Constants.DEFAULT_CRUISER_HULL_MAX - (shields.chargeMax - Constants.DEFAULT_CRUISER_SHIELD_CHARGE_MAX) * 3.0f;
				hullMax = hull;
				hullPercent = 1;
				break;
			case EPSILON_ERIDANI_DESTROYER:
				shipSubType = Constants.ShipSubType.REGULAR;
				
				// faction stats
				g.popEpsilonEridani++;

				moveSpeedMax = Constants.SPEED_TRANS_EPSILON_ERIDANI_DESTROYER;
				rotateSpeedMax = Constants.ROTATE_SPEED_EPSILON_ERIDANI_DESTROYER;
				width = Constants.WIDTH_EPSILON_ERIDANI_DESTROYER;
				height = Constants.HEIGHT_EPSILON_ERIDANI_DESTROYER;
				rotateAlphaPerDegrees = .0013071896f;
				
				systems = new System[9];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.WEAPON, true);
				systems[4] = new System(this, Constants.SystemType.WEAPON, true);
				systems[5] = new System(this, Constants.SystemType.WEAPON, true);
				systems[6] = new System(this, Constants.SystemType.WEAPON, true);
				systems[7] = new System(this, Constants.SystemType.WEAPON, true);
				systems[8] = new System(this, Constants.SystemType.WEAPON, true);

				systems[3].setLocation(-41, 1);
				systems[4].setLocation(40, 1);
				systems[5].setLocation(-18, 41);
				systems[6].setLocation(17, 41);
				systems[7].setLocation(-5, 12);
				systems[8].setLocation(4, 12);

				
				switch(loadout) {
				case EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS:
				case ALL_ION:
				case ALL_BEAM:
				case EARTH_CRUISER_FRONT_BEAM_MIDDLE_ION_BACK_LASERS:
				case ALL_LASER:
				case RANDOM:
				default:
					for(int i = 3; i <= 8; i++) {
						systems[i].setWeaponType(Constants.ProjectileType.ION_CANNON, Constants.MountType.TURRET);
						systems[i].secondaryProjectile = Constants.ProjectileType.LASER;
						systems[i].level = 7;
						systems[i].chargeRate /= 3;
					}

					break;
				}
				shields = systems[0];
				shields.chargeMax *= 1.25f;
				shields.charge = shields.chargeMax;
				shields.setLocation(35, -23);
				engine = systems[2];
				engine.setLocation(0, -27);
				
				
				hull = Constants.DEFAULT_CRUISER_HULL_MAX - (shields.chargeMax - Constants.DEFAULT_CRUISER_SHIELD_CHARGE_MAX) * 3.0f;
				hullMax = hull;
				hullPercent = 1;
				break;
			}

			explosionDelay = 50;
			explosionStop = MathUtils.random(55,60);
			break;
		case FIGHTER:
			switch(shipClass) {
			case EARTH_FIGHTER:
				shipSubType = Constants.ShipSubType.REGULAR;
				
				// faction stats
				g.popEarth++;

				moveSpeedMax = Constants.SPEED_TRANS_EARTH_FIGHTER;
				rotateSpeedMax = Constants.ROTATE_SPEED_EARTH_FIGHTER;
				width = Constants.WIDTH_EARTH_FIGHTER;
				height = Constants.HEIGHT_EARTH_FIGHTER;
				rotateAlphaPerDegrees = .0052287583f;
				
				systems = new System[5];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.WEAPON, true);
				systems[4] = new System(this, Constants.SystemType.WEAPON, true);

				systems[3].setLocation(-5, 1);
				systems[4].setLocation(5, 1);
				
				// fixed weapons right now
				switch(loadout) {
				case EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS:
				case ALL_ION:
				case ALL_BEAM:
				case EARTH_CRUISER_FRONT_BEAM_MIDDLE_ION_BACK_LASERS:
				case ALL_LASER:
				case RANDOM:
				case ALL_MISSILE:
				default:
					systems[3].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[4].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					break;
				}
				systems[3].level = 1;
				systems[4].level = 1;
				
				shields = systems[0];
				engine = systems[2];
				engine.setLocation(0, -3);

				hull = Constants.DEFAULT_FIGHTER_HULL_MAX * 1.1f;
				hullMax = hull;
				hullPercent = 1;
				break;
			case GLIESE_581_FIGHTER:
				shipSubType = Constants.ShipSubType.REGULAR;
				
				// faction stats
				g.popGliese581++;

				moveSpeedMax = Constants.SPEED_TRANS_GLIESE_FIGHTER;
				rotateSpeedMax = Constants.ROTATE_SPEED_GLIESE_FIGHTER;
				width = Constants.WIDTH_GLIESE_FIGHTER;
				height = Constants.HEIGHT_GLIESE_FIGHTER;
				rotateAlphaPerDegrees = .005751634f;
				
				systems = new System[5];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.WEAPON, true);
				systems[4] = new System(this, Constants.SystemType.WEAPON, true);

				systems[3].setLocation(-5, 7);
				systems[4].setLocation(5, 7);

				// fixed weapons right now
				switch(loadout) {
				case EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS:
				case ALL_ION:
				case ALL_BEAM:
				case EARTH_CRUISER_FRONT_BEAM_MIDDLE_ION_BACK_LASERS:
				case ALL_LASER:
				case RANDOM:
				case ALL_MISSILE:
				default:
					systems[3].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					systems[4].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.POINT);
					break;
				}
				systems[3].level = 1;
				systems[4].level = 1;
				
				shields = systems[0];
				engine = systems[2];
				engine.setLocation(0, -7);

				hull = Constants.DEFAULT_FIGHTER_HULL_MAX;
				hullMax = hull;
				hullPercent = 1;
				break;
			case EPSILON_ERIDANI_FIGHTER:
				shipSubType = Constants.ShipSubType.REGULAR;
				
				// faction stats
				g.popEpsilonEridani++;
				
				independentRotation = false;
				moveSpeedMax = Constants.SPEED_TRANS_ERIDANI_FIGHTER;
				rotateSpeedMax = Constants.ROTATE_SPEED_ERIDANI_FIGHTER;
				width = Constants.WIDTH_ERIDANI_FIGHTER;
				height = Constants.HEIGHT_ERIDANI_FIGHTER;
				rotateAlphaPerDegrees = .0036601308f;
				
				systems = new System[4];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.WEAPON, true);

				systems[3].setLocation(0, 0);

				// fixed weapons right now
				switch(loadout) {
				case EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS:
				case ALL_ION:
				case ALL_BEAM:
				case EARTH_CRUISER_FRONT_BEAM_MIDDLE_ION_BACK_LASERS:
				case ALL_LASER:
				case RANDOM:
				case ALL_MISSILE:
				default:
					systems[3].setWeaponType(Constants.ProjectileType.LASER, Constants.MountType.TURRET);
					break;
				}
				systems[3].level = 2;
				
				shields = systems[0];
				// Only chargeMax is doubled here; charge keeps the old value and updateSystems
				// tops it up.
				shields.chargeMax *= 2.0f;
				engine = systems[2];
				engine.setLocation(0, 0);

				hull = Constants.DEFAULT_FIGHTER_HULL_MAX * .8f;
				hullMax = hull;
				hullPercent = 1;
				break;
			case EARTH_BOMBER:
				shipSubType = Constants.ShipSubType.BOMBER;

				// faction stats
				g.popEarth++;

				moveSpeedMax = Constants.SPEED_TRANS_EARTH_BOMBER;
				rotateSpeedMax = Constants.ROTATE_SPEED_EARTH_BOMBER;
				width = Constants.WIDTH_EARTH_BOMBER;
				height = Constants.HEIGHT_EARTH_BOMBER;
				rotateAlphaPerDegrees = .0020915032f;

				systems = new System[6];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.WEAPON, true);
				systems[4] = new System(this, Constants.SystemType.WEAPON, true);
				systems[5] = new System(this, Constants.SystemType.WEAPON, true);

				systems[3].setLocation(-5, 1);
				systems[4].setLocation(5, 1);
				systems[5].setLocation(0, -5);
				
				// fixed weapons right now
				switch(loadout) {
				case EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS:
				case ALL_ION:
				case ALL_BEAM:
				case EARTH_CRUISER_FRONT_BEAM_MIDDLE_ION_BACK_LASERS:
				case ALL_LASER:
				case RANDOM:
				case ALL_MISSILE:
				default:
					systems[3].setWeaponType(Constants.ProjectileType.MISSILE, Constants.MountType.POINT);
					systems[4].setWeaponType(Constants.ProjectileType.MISSILE, Constants.MountType.POINT);
					systems[5].setWeaponType(Constants.ProjectileType.ION_CANNON, Constants.MountType.TURRET);
					break;
				}
				systems[3].level = 1;
				systems[4].level = 1;
				systems[5].level = 1;
				
				shields = systems[0];
				engine = systems[2];
				engine.setLocation(0, -3);
				
				hull = Constants.DEFAULT_BOMBER_HULL_MAX;
				hullMax = hull;
				hullPercent = 1;
				break;
			case GLIESE_581_BOMBER:
				shipSubType = Constants.ShipSubType.BOMBER;
				
				// faction stats
				g.popGliese581++;

				moveSpeedMax = Constants.SPEED_TRANS_GLIESE_BOMBER;
				rotateSpeedMax = Constants.ROTATE_SPEED_GLIESE_BOMBER;
				width = Constants.WIDTH_GLIESE_BOMBER;
				height = Constants.HEIGHT_GLIESE_BOMBER;
				rotateAlphaPerDegrees = .0020915032f;
				
				systems = new System[5];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.WEAPON, true);
				systems[4] = new System(this, Constants.SystemType.WEAPON, true);

				systems[3].setLocation(-5, 7);
				systems[4].setLocation(5, 7);

				// fixed weapons right now
				switch(loadout) {
				case EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS:
				case ALL_ION:
				case ALL_BEAM:
				case EARTH_CRUISER_FRONT_BEAM_MIDDLE_ION_BACK_LASERS:
				case ALL_LASER:
				case RANDOM:
				case ALL_MISSILE:
				default:
					systems[3].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					systems[4].setWeaponType(Constants.ProjectileType.BEAM, Constants.MountType.POINT);
					break;
				}
				systems[3].level = 3;
				systems[4].level = 3;
				// Gliese bomber beams fire often but briefly: a fifth of the charge and a tenth of
				// the duration.
				systems[3].chargeMax /= 5;
				systems[3].duration /= 10;
				systems[4].chargeMax /= 5;
				systems[4].duration /= 10;
				
				shields = systems[0];
				engine = systems[2];
				engine.setLocation(0, -7);

				hull = Constants.DEFAULT_BOMBER_HULL_MAX;
				hullMax = hull;
				hullPercent = 1;
				break;
			case EPSILON_ERIDANI_BOMBER:
				shipSubType = Constants.ShipSubType.BOMBER;
				
				// faction stats
				g.popEpsilonEridani++;
				
				independentRotation = false;
				moveSpeedMax = Constants.SPEED_TRANS_ERIDANI_BOMBER;
				rotateSpeedMax = Constants.ROTATE_SPEED_ERIDANI_BOMBER;
				width = Constants.WIDTH_ERIDANI_BOMBER;
				height = Constants.HEIGHT_ERIDANI_BOMBER;
				rotateAlphaPerDegrees = .0020915032f;
				
				systems = new System[4];
				systems[0] = new System(this, Constants.SystemType.SHIELDS, true);
				systems[1] = new System(this, Constants.SystemType.SENSORS, false);
				systems[2] = new System(this, Constants.SystemType.ENGINE, true);
				systems[3] = new System(this, Constants.SystemType.WEAPON, true);

				systems[3].setLocation(0, 0);

				// fixed weapons right now
				switch(loadout) {
				case EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS:
				case ALL_ION:
				case ALL_BEAM:
				case EARTH_CRUISER_FRONT_BEAM_MIDDLE_ION_BACK_LASERS:
				case ALL_LASER:
				case RANDOM:
				case ALL_MISSILE:
				default:
					systems[3].setWeaponType(Constants.ProjectileType.ION_CANNON, Constants.MountType.TURRET);
					systems[3].secondaryProjectile = Constants.ProjectileType.LASER;
					break;
				}
				systems[3].level = 2;
				systems[3].chargeRate *= 5;
				// With the burst values, the bomber fires five quick shots and then waits ten
				// charges' worth, as traced in updateWeaponSystem.
				systems[3].burstMax = 5;
				// Derived from chargeMax after setWeaponType has scaled it.
				systems[3].burstCoolDown = systems[3].chargeMax * 10;
				
				shields = systems[0];
				// Only chargeMax grows here; charge starts at the old maximum and recharges up.
				shields.chargeMax *= 1.5f;
				engine = systems[2];
				engine.setLocation(0, 0);

				hull = Constants.DEFAULT_BOMBER_HULL_MAX * .75f;
				hullMax = hull;
				hullPercent = 1;
				break;
			}

			explosionDelay = 40;
			explosionStop = explosionDelay + 3;
			break;
		}
		// Runs after all systems exist because initHitCircles calls updateSystems.
		initHitCircles();

		// Degrees turned per unit of speed; e.g. moveSpeedMax 2 gives 180.
		rotatePeriod = 360 / moveSpeedMax;
		// An ACTIVE ship is disabled after ion hits whose raw damage adds up to its full hull.
		ionDamage = hullMax;
		// Applied once after every weapon has narrowed the band in setWeaponType.
		minAttackRange2 *= 1.2f;
		// Speed changes by one hundredth of top speed per updatePosition call, so a full
		// stop-to-max ramp takes about 100 calls.
		moveAcceleration = moveSpeedMax / 100;
		// Braking distance, then squared for dst2 checks: moveSpeedMax 1 gives 0.5 × 1 × 1600 =
		// 800, squared to 640000.
		stopDistance2 = 0.5f/* break-time*/*
						moveSpeedMax*40*40;
		stopDistance2 *= stopDistance2;
	}
	
	/**
	 * Copies the class's hit circle tables so the per-ship values can be changed in place. pos
	 * holds x,y pairs and the second table holds one diameter per circle.
	 */
	private void initHitCircles() {
		float pos[] = null;
		switch(shipClass) {
		case EARTH_CRUISER:
			pos = HITCIRCLE_EARTH_CRUISER.clone();
			hitCirclesDst2 = HITCIRCLE_EARTH_CRUISER_DST.clone();
			break;
		case EARTH_MISSILE_FRIGATE:
			pos = HITCIRCLE_EARTH_MISSILE_FRIGATE.clone();
			hitCirclesDst2 = HITCIRCLE_EARTH_MISSILE_FRIGATE_DST.clone();
			break;
		case GLIESE_581_DREADNAUGHT:
			pos = HITCIRCLE_GLIESE_581_DREADNAUGHT.clone();
			hitCirclesDst2 = HITCIRCLE_GLIESE_581_DREADNAUGHT_DST.clone();
			break;
		case GLIESE_581_CORVETTE:
			pos = HITCIRCLE_GLIESE_581_CORVETTE.clone();
			hitCirclesDst2 = HITCIRCLE_GLIESE_581_CORVETTE_DST.clone();
			break;
		case EPSILON_ERIDANI_GUNBOAT:
			pos = HITCIRCLE_EPSILON_ERIDANI_GUNBOAT.clone();
			hitCirclesDst2 = HITCIRCLE_EPSILON_ERIDANI_GUNBOAT_DST.clone();
			break;
		case EPSILON_ERIDANI_DESTROYER:
			pos = HITCIRCLE_EPSILON_ERIDANI_DESTROYER.clone();
			hitCirclesDst2 = HITCIRCLE_EPSILON_ERIDANI_DESTROYER_DST.clone();
			break;
		case EARTH_FIGHTER:
			pos = HITCIRCLE_EARTH_FIGHTER.clone();
			hitCirclesDst2 = HITCIRCLE_EARTH_FIGHTER_DST.clone();
			break;
		case GLIESE_581_FIGHTER:
			pos = HITCIRCLE_GLIESE_FIGHTER.clone();
			hitCirclesDst2 = HITCIRCLE_GLIESE_FIGHTER_DST.clone();
			break;
		case EPSILON_ERIDANI_FIGHTER:
			pos = HITCIRCLE_ERIDANI_FIGHTER.clone();
			hitCirclesDst2 = HITCIRCLE_ERIDANI_FIGHTER_DST.clone();
			break;
		case EARTH_BOMBER:
			pos = HITCIRCLE_EARTH_BOMBER.clone();
			hitCirclesDst2 = HITCIRCLE_EARTH_BOMBER_DST.clone();
			break;
		case GLIESE_581_BOMBER:
			pos = HITCIRCLE_GLIESE_BOMBER.clone();
			hitCirclesDst2 = HITCIRCLE_GLIESE_BOMBER_DST.clone();
			break;
		case EPSILON_ERIDANI_BOMBER:
			pos = HITCIRCLE_ERIDANI_BOMBER.clone();
			hitCirclesDst2 = HITCIRCLE_ERIDANI_BOMBER_DST.clone();
			break;
		}

		// Places every system at the ship's position before hit circles exist. At construction the
		// position is the origin, which fails the strict bounds test in withinSectorBounds(0), so
		// no weapon fires from this call.
		updateSystems();
		// Each circle needs two numbers in pos, so a mismatch is only logged and the loop below
		// keeps going.
		if (hitCirclesDst2.length*2 != pos.length)
			g.log("Error: Hit circle distance and position mismatch");
		
		hitCircles = new Vector2[hitCirclesDst2.length];
		hitCirclesOffset = new Vector2[hitCirclesDst2.length];
		// Converts each diameter to a squared radius: d/2 × d / 2 equals (d/2)², so a diameter of
		// 10 becomes 25.
		for(int i = 0, p = 0; i < hitCirclesDst2.length; i++) {
			// translate from size to dst2
			hitCirclesDst2[i] = hitCirclesDst2[i]/2f * hitCirclesDst2[i]/2f;
			
			// Reads the next x and y from pos; p advances two per circle.
			hitCirclesOffset[i] = new Vector2(pos[p++], pos[p++]);
			hitCircles[i] = new Vector2(hitCirclesOffset[i]);
		}
		// Moves the circles from local offsets to world positions before first use.
		updateHitCircle();
	}
	
	/**
	 * Recomputes world hit circles from the local offsets: rotate by rotateAngle, then add
	 * position. It must be called after the ship moves or turns for hits to line up.
	 */
	public void updateHitCircle() {
		if (hitCircles.length == 0)
			return;

		for(int i = 0; i < hitCircles.length; i++) {
			hitCircles[i].set(hitCirclesOffset[i]);
			hitCircles[i].rotate(rotateAngle);
			hitCircles[i].add(position);
		}
	}

	/**
	 * Returns true when the shot lands within the shield radius of an active ship whose shield is
	 * installed and charged, and drains the shield. Callers then skip hitHull.
	 */
	public boolean hitShield(Projectile projectile) {
		if (state == ShipState.ACTIVE && shields.installed) {
			if (shields.charge > 0 && position.dst2(projectile.position) <= shieldDistance2) {
				float multiplier = 1;
				float alpha = 1;
				// Beam damage is per unit of time and is scaled by the frame time; beam impacts
				// also draw fainter arcs.
				if (projectile.projectileType == ProjectileType.BEAM) {
					multiplier = g.elapsedTime;
					alpha = .3f;
				}
				// Shields take the projectile's damage times its shield bonus.
				shields.charge -= projectile.damage * projectile.damageShieldBonus * multiplier;
				shieldHits.add(new ShieldHit(position.x, position.y, Constants.getAngle(position, projectile.position),alpha));
				
				// shield collapse?
				if (shields.charge <= 0) {
					// A collapsed shield goes negative by chargeDelay × chargeRate, so recharging
					// at chargeRate per time unit takes exactly chargeDelay to reach zero; e.g.
					// delay 100 and rate .5 gives -50.
					shields.charge = shields.chargeDelay * -1 * shields.chargeRate;
					// collapse!
					Constants.staticStats.get(faction).shieldCollapse++;
				}
				
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when the projectile is inside any hit circle. It then damages at most one
	 * subsystem (non-fighters only), always damages the hull, drains ion resistance and may
	 * disable or explode the ship.
	 */
	public boolean hitHull(Projectile projectile) {
		if (insideHitboxes(projectile.position)) {
			// accurate hit detection
			float multiplier = 1;
			// Beams deal damage per unit of time, scaled by the frame time here as in hitHull's
			// shield counterpart.
			if (projectile.projectileType == ProjectileType.BEAM) {
				multiplier = g.elapsedTime;
			}

			// system damage
			if (state != ShipState.DEAD && state != ShipState.EXPLODING) {
				if (shipType != ShipType.FIGHTER) {
					// Only the first installed, working subsystem within
					// DEFAULT_SYSTEM_HIT_DISTANCE2 of the impact is hit, because of the break
					// below.
					for(int i = 0; i < systems.length; i++) {
						if (!systems[i].installed)
							continue;
						if (systems[i].hpPercent <= 0) // ignore disabled systems
							continue;
						
						// hit a system?
						if (projectile.position.dst2(systems[i].position) <= Constants.DEFAULT_SYSTEM_HIT_DISTANCE2) {
							// hit one of ship subsystem
							if (systems[i].systemPointer != null) {
								// redirect damage to system pointer
								if (systems[i].systemPointer.damage(projectile.damage * projectile.damageHullBonus * multiplier)) {
									// if pointed system is disabled
									g.log("Ship " + id + " system " + i + " down, projectile damage = " + projectile.damage);
									Constants.staticStats.get(Ship.this.faction).systemsDestroyed++;
								}
							} else {
								// damage ship subsystem directly
								if (systems[i].damage(projectile.damage * projectile.damageHullBonus * multiplier)) {
									// if subsystem is disabled
									g.log("Ship " + id + " system " + i + " down, projectile damage = " + projectile.damage);
									Constants.staticStats.get(Ship.this.faction).systemsDestroyed++;
								}
							}
							
							// Ion shots also push the hit system's charge back by
							// DEFAULT_ION_DELAY time units of recharge, but not below minus five
							// times its chargeMax.
							if (systems[i].systemPointer != null) {
								if (projectile.projectileType == Constants.ProjectileType.ION_CANNON && systems[i].systemPointer.charge > -systems[i].systemPointer.chargeMax * 5) {
									systems[i].systemPointer.charge -= systems[i].systemPointer.chargeRate * Constants.DEFAULT_ION_DELAY;
								}
							} else {
								if (projectile.projectileType == Constants.ProjectileType.ION_CANNON && systems[i].charge > -systems[i].chargeMax * 5) {
									systems[i].charge -= systems[i].chargeRate * Constants.DEFAULT_ION_DELAY;
								}
							}

							break;
						}
					}
				}
			}
			
			// Hull damage applies whether or not a subsystem was also hit.
			hull -= projectile.damage * projectile.damageHullBonus * multiplier;
			hullPercent = hull/hullMax;
			if (hullPercent < 0)
				hullPercent = 0;
			// Ion resistance drops by raw damage, without the hull bonus or beam scaling.
			if (projectile.projectileType == Constants.ProjectileType.ION_CANNON) {
				ionDamage -= projectile.damage;
			}
			// An active ship that this hit leaves with hull is disabled for 5000 stateTimer units.
			// It keeps spinning at its current turn rate (rotateSpeed takes moveAngleSpeed) and
			// drops to a fifth of its speed.
			if (state == ShipState.ACTIVE && hull > 0 && ionDamage <= 0) {
				moveState = Constants.ShipMoveState.DISABLED;
				rotateState = Constants.ShipRotateState.DISABLED;
				state = ShipState.DISABLED;
				ai.state = AIState.DISABLED;
				stateTimer = 5000;
				
				rotateSpeed = moveAngleSpeed;
				moveSpeed *= .2f;
			}
			
			
			// Only an ACTIVE ship starts exploding here; the shooter's faction is credited with
			// the kill.
			if (hull <= 0 && state == ShipState.ACTIVE) {
				explode();
				// update stats
				Constants.staticStats.get(projectile.faction).kills++;
				g.log("Ship " + id + " exploding!");
			} else if (state == ShipState.EXPLODING && hull <= -20) {
				// Heavy damage to an exploding ship sets the counter back to explosionDelay, so
				// the final blasts replay before it reaches explosionStop.
				stateCounter = explosionDelay; // restart last few explosions
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Point-in-circle test against every hit circle using squared distances; the parameter shadows
	 * the ship's position field.
	 */
	private boolean insideHitboxes(Vector2 position) {
		for(int i = 0; i < hitCircles.length; i++) {
			if (position.dst2(hitCircles[i]) <= hitCirclesDst2[i]) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Aims the hull at a world point. With adjusted, the goal turns 180 degrees to face away, e.g.
	 * a target at 30 degrees gives (30 + 180) % 360 = 210, which retreat and engageNearestEnemy
	 * use to move off.
	 */
	public void setTargetAngle(float x, float y, boolean adjusted) {
		targetAngle = Constants.getAngle(position, new Vector2(x, y));
		if (adjusted) {
			targetAngle = (targetAngle + 360 - 180) % 360;
		}
		rotateState = Constants.ShipRotateState.SEEKING_ANGLE;
		// The turn direction goes to rotateSpeed for synced ships, or to moveAngleSpeed when
		// rotation is independent.
		if (!independentRotation) {
			if (Constants.angleClockwise(rotateAngle, targetAngle)) {
				rotateSpeed = rotateSpeedMax * -1;
			} else {
				rotateSpeed = rotateSpeedMax;
			}
		} else {
			if (Constants.angleClockwise(moveAngle, targetAngle)) {
				moveAngleSpeed = rotateSpeedMax * -1;
			} else {
				moveAngleSpeed = rotateSpeedMax;
			}
		}
		// For the player ship only, one marker is placed per ROTATE_UI_DEGREES of turn left,
		// starting at the target angle and stepping back toward the current facing; updateRotation
		// removes them as the hull passes.
		rotationIndicators.clear();
		if (g.playerShip == Ship.this) {
			float a = targetAngle;
			float dir = -1;
			if (rotateSpeed < 0) {
				dir = 1;
			}
			for(int i = 0; i < (int) Constants.getAngleDiff(rotateAngle, targetAngle) / Constants.ROTATE_UI_DEGREES; i++) {
				rotationIndicators.add(new ShieldHit(position.x, position.y, a, .8f));
				a = (a + 360 + Constants.ROTATE_UI_DEGREES * dir) % 360;
			}
		}
	}
	
	/**
	 * Same as the point version but takes the goal angle directly; warp uses it with adjusted
	 * false.
	 */
	public void setTargetAngle(float targetAngle, boolean adjusted) {
		this.targetAngle = targetAngle;
		if (adjusted) {
			this.targetAngle = (this.targetAngle + 360 - 180) % 360;
		}
		rotateState = Constants.ShipRotateState.SEEKING_ANGLE;
		if (!independentRotation) {
			if (Constants.angleClockwise(rotateAngle, this.targetAngle)) {
				rotateSpeed = rotateSpeedMax * -1;
			} else {
				rotateSpeed = rotateSpeedMax;
			}
		} else {
			if (Constants.angleClockwise(moveAngle, this.targetAngle)) {
				moveAngleSpeed = rotateSpeedMax * -1;
			} else {
				moveAngleSpeed = rotateSpeedMax;
			}
		}
		rotationIndicators.clear();
		if (g.playerShip == Ship.this) {
			float a = this.targetAngle;
			float dir = -1;
			if (rotateSpeed < 0) {
				dir = 1;
			}
			for(int i = 0; i < (int) Constants.getAngleDiff(rotateAngle, this.targetAngle) / Constants.ROTATE_UI_DEGREES; i++) {
				rotationIndicators.add(new ShieldHit(position.x, position.y, a, .8f));
				a = (a + 360 + Constants.ROTATE_UI_DEGREES * dir) % 360;
			}
		}
	}
	
	/**
	 * Starts MOVE_TO_POSITION; updatePosition steers there and stops within DISTANCE2_SHIP_STOP.
	 */
	public void setTargetPosition(float x, float y, float speed) {
		moveState = Constants.ShipMoveState.MOVE_TO_POSITION;
		moveSpeedGoal = speed;
		// Synced ships start heading where they face, and the hull then follows moveAngle.
		if (!independentRotation) {
			moveAngle = rotateAngle;
			setRotateState(Constants.ShipRotateState.SYNC);
		}
		targetPosition.set(x, y);
		// Turn accumulated since this order; updatePosition uses it to spot a full circle.
		moveAngleDelta = 0;
		debugMoveDirection.x = x;
		debugMoveDirection.y = y;
	}
	
	/**
	 * Starts ORBIT around a point; r2 is the squared radius, and updatePosition steers toward it
	 * and sets the orbit speed.
	 */
	public void setTargetOrbit(float x, float y, float r2) {
		moveState = Constants.ShipMoveState.ORBIT;
		moveSpeedGoal = moveSpeedMax;
		if (!independentRotation) {
			moveAngle = rotateAngle;
			setRotateState(Constants.ShipRotateState.SYNC);
		}
		targetPosition.set(x, y);
		desiredDistance2 = r2;
	}

	/**
	 * Puts the ship in SYNC and zeroes rotateSpeed, so updateRotation copies moveAngle into
	 * rotateAngle; every call in this class passes SYNC.
	 */
	private void setRotateState(Constants.ShipRotateState newRotateState) {
		rotateState = Constants.ShipRotateState.SYNC;
		switch(rotateState) {
		case SYNC:
			rotateSpeed = 0;
			break;
		case SEEKING_ANGLE:
			break;
		case NOT_ROTATING:
			break;
		case MANUAL:
			break;
		case DISABLED:
			break;
		case EXPLODING:
			break;
		}
	}
	
	/**
	 * Sets travel heading, hull facing and every subsystem's angle at once, with no turning.
	 */
	public void setAngle(float angle) {
		moveAngle = angle;
		rotateAngle = angle;
		// update subsystems too
		for(int i = 0; i < systems.length; i++) {
			systems[i].angle = angle;
		}
	}
	
	/**
	 * Advances the ship one step: bounds check, speed ramp toward moveSpeedGoal, movement along
	 * moveAngle, then the move-state actions. A ship with no installed engine does none of this.
	 */
	public void updatePosition() {
		if (!engine.installed)
			return;

		// check if ship within boundaries
		if (!withinSectorBounds(.033f) && state == ShipState.ACTIVE && ai.state != AIState.PREPARE_WARP && moveState != Constants.ShipMoveState.WARPING && ai.state != AIState.WARP_READY) {
			// An active ship that has drifted out of the sector, and is not preparing for or in a
			// warp, explodes if its engine is dead; otherwise it heads back to the sector centre.
			if (engine.hpPercent <= 0)
				explode();
			else
				moveIntoSector();
		}

		// update speed
		if (moveSpeed != moveSpeedGoal && moveState != Constants.ShipMoveState.EXPLODING) {
			// Steps by moveAcceleration per call, then snaps once within two steps; e.g. accel
			// .02, speed 1.97, goal 2: 1.99 is within [1.96, 2.04] so speed becomes exactly 2.
			if (moveSpeedGoal > moveSpeed)
				moveSpeed += moveAcceleration;
			else
				moveSpeed -= moveAcceleration;
			if (Constants.floatWithinRange(moveSpeed, moveSpeedGoal - moveAcceleration*2, moveSpeedGoal + moveAcceleration*2))
				moveSpeed = moveSpeedGoal;
		}
		
		// update position
		if (moveSpeed != 0) {
			// only if moving
			if (moveAngleSpeed != 0) {
				// if turning while moving
				moveAngle = (moveAngle + 360 + moveAngleSpeed * g.elapsedTime) % 360;
				// moveAngleDelta grows without wrapping so a full turn can be noticed.
				moveAngleDelta += moveAngleSpeed * g.elapsedTime;
			}
			// actual speed depends on engine condition, except while warping
			if (moveState == Constants.ShipMoveState.WARPING) {
				// Warp ignores engine condition.
				moveSpeedActual = moveSpeed;
			} else {
				// A dead or drained engine gives zero actual speed, so the ship drifts to a halt
				// until the engine recharges or is repaired.
				moveSpeedActual = moveSpeed * engine.hpPercent * engine.chargePercent;
			}
			
			// Heading 0 points along +y; the step is rotated by moveAngle and scaled by the frame
			// time.
			velocity.set(0, moveSpeedActual * g.elapsedTime);
			velocity.rotate(moveAngle);
			position.add(velocity);
		}
		
		// state
		switch(moveState) {
		case STOPPING:
			if (moveSpeed == moveSpeedGoal)
				moveState = Constants.ShipMoveState.STOPPED;
			break;
		case STOPPED:
			moveSpeedGoal = 0;
			break;
		case MOVE_TO_POSITION:
			// Steers straight at the target, with no offset.
			moveTowardsVector(targetPosition, 0);
			
			// Within DISTANCE2_SHIP_STOP the ship switches to STOPPING, and the speed ramp brings
			// it to zero.
			if (Ship.this.position.dst2(targetPosition) < Constants.DISTANCE2_SHIP_STOP) {
				// within distance
				stop();
			}
			// A full circle in either direction means the ship keeps missing the point, so it
			// drops to 5% speed to turn tighter.
			if (moveAngleDelta >= 360 || moveAngleDelta <= -360) {
				moveSpeedGoal = moveSpeedMax * 0.05f;
				moveAngleDelta = 0;
			}
			// Exact equality works because the speed ramp snaps moveSpeed onto its goal; once
			// slowed and no longer turning, full speed returns.
			if (moveSpeed == moveSpeedMax*0.05f && moveAngleSpeed == 0) {
				moveSpeedGoal = moveSpeedMax;
			}
			break;
		case FOLLOW_TARGET:
			if (targetShip == null) {
				randomMovement();
			} else {
				// Without a target ship this falls back to random wandering.
				float r2 = position.dst2(targetShip.position);
				// adjust speed
				if (ai.matchTargetSpeed) {
					// Matches the target's actual speed only when we are faster, the target is
					// moving above 5% of its top speed and it is within the maximum attack range.
					if (moveSpeed > targetShip.moveSpeedActual &&
						targetShip.moveSpeedActual > targetShip.moveSpeedMax * .05f &&
						r2 < maxAttackRange2) {
						// slow down
						moveSpeedGoal = targetShip.moveSpeedActual;
					} else {
						moveSpeedGoal = moveSpeedMax;
					}
				}
				// Within five times the slowdown distance (25 times in squared terms), ships
				// without a straight attack path steer 45 degrees off the target, swinging past
				// instead of ramming.
				if (r2 < Constants.DISTANCE2_SHIP_SLOWDOWN*25 && !ai.straightAttackPath) {
					moveTowardsVector(targetShip.position, 45);
				} else if (r2 < Constants.DISTANCE2_SHIP_SLOWDOWN*16 && !ai.straightAttackPath) {
					moveTowardsVector(targetShip.position, 90);
				} else {
					moveTowardsVector(targetShip.position, 0);
				}
			}
			
			break;
		case ORBIT:
			// Squared distance to the orbit centre.
			float r2 = position.dst2(targetPosition);
			// Steering offset from the ratio of distance to radius, clamped to 0..2. After the 180
			// turn below: at the centre (0) the offset is 180 (head away), at the radius (1) it is
			// 90 (fly tangent), at twice the radius or more (2) it is 0 (head straight in).
			float a = 360 - MathUtils.clamp((float) Math.sqrt(r2/desiredDistance2), 0, 2) * 90;
			a = (a + 180) % 360;
			
			// adjust speed
			if (r2 > desiredDistance2*.81f && r2 < desiredDistance2*1.21f) {
				// if decent
				float speed = (float) (Math.sqrt(desiredDistance2)*2*Math.PI) / (rotatePeriod);
				// Within 0.9 to 1.1 of the radius (0.81 and 1.21 squared), speed is set to
				// circumference / rotatePeriod if below top speed; e.g. top speed 2 gives
				// rotatePeriod 180, so radius 50 gives 314.16 / 180 ≈ 1.75.
				if (speed < moveSpeedMax)
					moveSpeedGoal = speed;
			}
			
			moveTowardsVector(targetPosition, a);
			break;
		case MANUAL_MOVEMENT:
			if (!independentRotation) {
				moveAngle = rotateAngle;
			}
			break;
		case WARPING:
			// Warp adds top speed times 5 per call (1 for fighters) until speed passes 100 times
			// top speed.
			float scale = 5;
			if (shipType == ShipType.FIGHTER)
				scale = 1;
			if (moveSpeed < moveSpeedMax*100)
				moveSpeed += moveSpeedMax * scale;
			moveAngleSpeed = 0;
			break;
		case DISABLED:
			moveAngleSpeed = 0;
			break;
		case EXPLODING:
			moveAngleSpeed = 0;
			break;
		}
	} // updatePosition()

	/**
	 * Starts the explosion: every state machine goes to EXPLODING, the hull keeps spinning at its
	 * last turn rate and the faction's death count rises. stateCounter starts either at
	 * explosionDelay, skipping the early small blasts, or at a random value up to it.
	 */
	public void explode() {
		if (MathUtils.randomBoolean())
			stateCounter = explosionDelay;
		else
			stateCounter = MathUtils.random(explosionDelay);
		state = ShipState.EXPLODING;
		rotateState = Constants.ShipRotateState.EXPLODING;
		moveState = Constants.ShipMoveState.EXPLODING;
		ai.state = AIState.EXPLODING;
		rotateSpeed = moveAngleSpeed;
		
		stateTimer = 0;
		Constants.staticStats.get(Ship.this.faction).deaths++;
	}
	
	/**
	 * Sends the ship to the sector centre; bombers go at half speed, other fighters at a quarter,
	 * larger ships at full speed. updateAI returns to random movement once the ship is back
	 * inside.
	 */
	private void moveIntoSector() {
		ai.state = AIState.MOVING_INTO_SECTOR;
		if (shipType == ShipType.FIGHTER) {
			if (shipSubType == ShipSubType.BOMBER)
				setTargetPosition(g.SECTOR_WIDTH/2f, g.SECTOR_HEIGHT/2f, moveSpeedMax/2);
			else
				setTargetPosition(g.SECTOR_WIDTH/2f, g.SECTOR_HEIGHT/2f, moveSpeedMax/4);
		} else {
			setTargetPosition(g.SECTOR_WIDTH/2f, g.SECTOR_HEIGHT/2f, moveSpeedMax);
		}
	}

	/**
	 * Sets a zero speed goal; updatePosition switches to STOPPED when the ramp reaches it.
	 */
	private void stop() {
		moveState = Constants.ShipMoveState.STOPPING;
		moveSpeedGoal = 0;
		moveAngleSpeed = 0;
	}
	
	/**
	 * True when the ship centre is strictly inside the sector shrunk by the given fraction on
	 * every side, e.g. .033 leaves a 3.3% margin.
	 */
	public boolean withinSectorBounds(float within) {
		float tx = position.x;
		float ty = position.y;
		return tx > g.SECTOR_WIDTH * within &&
			   ty > g.SECTOR_HEIGHT * within &&
			   tx < g.SECTOR_WIDTH - g.SECTOR_WIDTH * within &&
			   ty < g.SECTOR_HEIGHT - g.SECTOR_HEIGHT * within;
	}
	
	/**
	 * Turns moveAngle toward the bearing to a point, shifted by offset degrees. The offset's sign
	 * follows the turn direction, it snaps when within ANGLE_THRESHOLD and otherwise turns at the
	 * maximum rate through moveAngleSpeed, which updatePosition applies.
	 */
	private void moveTowardsVector(Vector2 targetV, float offset) {
		float angle = Constants.getAngle(position, targetV);
		float targetAngle;
		// angleAdd applies the offset with a sign that depends on which way the turn goes.
		if (Constants.angleClockwise(moveAngle, angle)) {
			targetAngle = Constants.angleAdd(angle, offset);
		} else {
			targetAngle = Constants.angleAdd(angle, -offset);
		}
		boolean clockwise = Constants.angleClockwise(moveAngle, targetAngle);
		// Snapping when close stops the ship from swinging back and forth across the goal.
		if (Constants.getAngleDiff(moveAngle, targetAngle) < Constants.ANGLE_THRESHOLD) {
			moveAngle = targetAngle;
			moveAngleSpeed = 0;
		} else {
			if (clockwise) {
				moveAngleSpeed = rotateSpeedMax * -1;
			} else {
				moveAngleSpeed = rotateSpeedMax;
			}
		}
		// debug
		if (moveState == Constants.ShipMoveState.FOLLOW_TARGET || moveState == Constants.ShipMoveState.ORBIT) {
			// Marker one ship width ahead along the chosen steering angle, set only while
			// following or orbiting.
			debugMoveDirection.set(0, Ship.this.width);
			debugMoveDirection.rotate(targetAngle);
			debugMoveDirection.add(position);
		}
	}
	
	/**
	 * Advances hull facing by rotateSpeed, handles the rotate state and then turns every subsystem
	 * by the same change. SEEKING_ANGLE ends here, which updateAI's PREPARE_WARP state waits for.
	 */
	public void updateRotation() {
		// Brings a negative angle back into 0 to 360 before prevAngle is taken.
		if (rotateAngle < 0)
			rotateAngle = (rotateAngle+360) % 360;
		else if (moveAngle < 0)
			moveAngle = (moveAngle+360) % 360;
		// The facing before this step; the difference is applied to the subsystems at the end.
		float prevAngle = rotateAngle;
		// Independent ships spin constantly at full rate, overriding any other rotate state.
		if (independentRotation) {
			rotateState = Constants.ShipRotateState.MANUAL;
			rotateSpeed = rotateSpeedMax;
		}
		if (rotateState == Constants.ShipRotateState.NOT_ROTATING)
			// not rotating
			return;
		
		// Applied before the state switch, so SEEKING_ANGLE checks the new facing.
		if (rotateSpeed != 0) {
			// update rotate angle first
			rotateAngle = (rotateAngle + 360 + rotateSpeed * g.elapsedTime) % 360;
		}
		switch(rotateState) {
		case NOT_ROTATING:
			break;
		case SEEKING_ANGLE:
			// The markers follow the ship; only the player ship's list is processed.
			Iterator<ShieldHit> hitIt = rotationIndicators.iterator();
			while(hitIt.hasNext() && g.playerShip.id == this.id) {
				ShieldHit hit = hitIt.next();
				hit.x = position.x;
				hit.y = position.y;
				// A marker within 3.75 degrees of the facing is removed; within 15 degrees it
				// fades by rotateAlphaPerDegrees per time unit.
				if (Constants.angleNearAngle(hit.angle, rotateAngle, 15/4f)) {
					hitIt.remove();
				} else if (Constants.angleNearAngle(hit.angle, rotateAngle, 15)) {
					hit.alpha -= rotateAlphaPerDegrees * g.elapsedTime;
					if (hit.alpha <= 0)
						hitIt.remove();
				}
			}
			// Reuses targetPosition as a point one width ahead along the goal angle.
			targetPosition.set(0, Ship.this.width);
			targetPosition.rotate(targetAngle);
			targetPosition.add(position);
			if (ai.state == AIState.PREPARE_WARP) {
				g.log("Ship " + id + " at angle " + rotateAngle + "\ufffd, target = " + targetAngle);
			}
			// Once within ANGLE_THRESHOLD the turn stops, the ship keeps its current movement in
			// manual mode and rotation stops, which lets a warp proceed.
			if (Constants.getAngleDiff(rotateAngle, targetAngle) <= Constants.ANGLE_THRESHOLD) {
				rotateSpeed = 0;
				moveState = Constants.ShipMoveState.MANUAL_MOVEMENT; // keep current movement
				rotateState = Constants.ShipRotateState.NOT_ROTATING;
			}
			break;
		case MANUAL:
			break;
		case SYNC:
			// The hull faces the travel heading; the change still reaches the subsystems below
			// because prevAngle was taken first.
			rotateAngle = moveAngle;
			break;
		case DISABLED:
			break;
		case EXPLODING:
			break;
		}
	
		// rotate systems too
		for(int i = 0; i < systems.length; i++) {
			// Each subsystem angle turns with the hull and stays in 0 to 360.
			systems[i].angle = (systems[i].angle + 360 + (rotateAngle - prevAngle)) % 360;
		}
	}
	
	/**
	 * Per installed subsystem: update world position, emit smoke if damaged, run an active beam,
	 * recharge, refresh chargePercent and fire weapons that are full. Shield hit fading runs after
	 * the loop.
	 */
	public void updateSystems() {
		for(int i = 0; i < systems.length; i++) {
			if (!systems[i].installed)
				continue;

			if (systems[i].targetShip != null)
				if (systems[i].targetShip.state == Constants.ShipState.DEAD)
					systems[i].targetShip.targetShip = null;

			// update system position
			systems[i].position.set(systems[i].offset);
			// Local mount offset rotated by the hull's facing and moved to the ship position.
			systems[i].position.rotate(rotateAngle);
			systems[i].position.add(position);
			// A destroyed system, or a slot whose pointed system is destroyed, gives off smoke.
			if (systems[i].hp <= 0 || (systems[i].systemPointer != null && systems[i].systemPointer.hp <= 0)) {
				systems[i].timer += g.elapsedTime;
				// One puff each time the timer passes DEFAULT_SMOKE_DELAY, and another on each
				// call whose timer lands between a fifth and a quarter of it.
				if (systems[i].timer > Constants.DEFAULT_SMOKE_DELAY) {
					systems[i].timer = 0;
					// smoke 
					Vector2 smokePosition = new Vector2(systems[i].offset);
					smokePosition.rotate(rotateAngle);
					smokePosition.add(position);
					g.effects.add(new Animation(AnimationType.HIT, 0, 100, smokePosition.x, smokePosition.y, Constants.toRGB(100,100,100,100), .5f, AnimationLabel.SMOKE));
				} else if (systems[i].timer > Constants.DEFAULT_SMOKE_DELAY/5 && systems[i].timer < Constants.DEFAULT_SMOKE_DELAY/4) {
					// smoke 
					Vector2 smokePosition = new Vector2(systems[i].offset);
					smokePosition.rotate(rotateAngle);
					smokePosition.add(position);
					g.effects.add(new Animation(AnimationType.HIT, 0, 100, smokePosition.x, smokePosition.y, Constants.toRGB(100,100,100,100), .5f, AnimationLabel.SMOKE));
				}
			}

			// While a beam is on, its timer runs down and shootBeam hits again on each call.
			if (systems[i].state == Constants.SystemState.SHOOTING) {
				if (state == ShipState.EXPLODING || state == ShipState.DEAD) {
					// stop firing if the ship is destroyed or exploding
					systems[i].state = Constants.SystemState.NONE;
				}
				systems[i].stateTimer -= g.elapsedTime;
				systems[i].shootBeam();
				
				// A beam still running skips recharge and firing for this slot.
				if (systems[i].stateTimer > 0)
					continue; // still firing, no recharge
				systems[i].state = Constants.SystemState.NONE;
			}
			// Exploding or disabled ships neither recharge nor fire.
			if (state == ShipState.EXPLODING || state == ShipState.DISABLED) {
				// no recharge while exploding or disabled
				continue;
			}
			
			// add charge to subsystem
			systems[i].charge += systems[i].chargeRate * g.elapsedTime;
			// Clamping to exactly chargeMax is what lets the firing check below use equality.
			if (systems[i].charge > systems[i].chargeMax) {
				systems[i].charge = systems[i].chargeMax;
			}
			
			// repair engine if damaged
			if (engine.hp < engine.hpMax) {
				// The engine is repaired by a fixed step, not scaled by time, once for each system
				// that reaches this point in the loop.
				engine.hp += Constants.DEFAULT_ENGINE_REPAIR_RATE;
				engine.hpPercent = engine.hp / engine.hpMax;
			}

			// charge percent
			float calc = systems[i].charge/systems[i].chargeMax;
			// Negative charge (collapsed shield, ion delay or burst cooldown) shows as 0%.
			if (calc < 0)
				calc = 0;
			systems[i].chargePercent = calc;

			if (state == ShipState.ACTIVE) {
				if (systems[i].systemType == Constants.SystemType.WEAPON) {
					// Weapons fire only at full charge, only on an active ship, only if working
					// and only while the mount is inside the sector.
					if (systems[i].charge == systems[i].chargeMax) {
						// ready to shoot
						if (systems[i].hp > 0) {
							// working weapon
							if (systems[i].withinSectorBounds(0))
								systems[i].updateWeaponSystem();
						}
					}
				}
			}
			
			if (moveState == ShipMoveState.WARPING) {
				// warp effect
				if (systems[i].systemType == Constants.SystemType.ENGINE) {
					// Engine warp trails fade by .02 per call and stop at 0.
					systems[i].warpStartAlpha -= .02f;
					if (systems[i].warpStartAlpha <= 0)
						systems[i].warpStartAlpha = 0;
				}
			}
		}
		
		// update shields
		updateShields();
	} // updateSystems
	
	/**
	 * Fades each shield impact by .02 per call and keeps it at the ship position; full hits (alpha
	 * 1) last about 40 calls and beam hits (.3) about 5.
	 */
	private void updateShields() {
		// update shield hits
		Iterator<ShieldHit> shieldHitIt = shieldHits.iterator();
		while(shieldHitIt.hasNext()) {
			ShieldHit hit = shieldHitIt.next();
			
			hit.x = position.x;
			hit.y = position.y;
			hit.alpha -= .02f;
			if (hit.alpha < .2f)
				shieldHitIt.remove();
		}
	}
	
	/**
	 * Runs one step of the AI state machine; most branches call engageNearestEnemy, retreat or
	 * randomMovement, which change ai.state and the move orders.
	 */
	public void updateAI() {
		switch(ai.state) {
		case IDLE:
			engageNearestEnemy();
			break;
		case RANDOM_MOVEMENT:
			// new target
			if (moveState == ShipMoveState.STOPPED) {
				// Once stopped, a new random point in the middle 60% of the sector is chosen, then
				// enemies are still looked for.
				setTargetPosition(MathUtils.random(g.SECTOR_WIDTH/5f, g.SECTOR_WIDTH - g.SECTOR_WIDTH/5f), MathUtils.random(g.SECTOR_HEIGHT/5f, g.SECTOR_HEIGHT - g.SECTOR_HEIGHT/5f), moveSpeedMax * 1);
			}
			engageNearestEnemy();
			break;
		case ENGAGING_ENEMY:
			// With a threshold of 0 the ship retreats only when shields are fully drained, since
			// chargePercent never goes below 0.
			if (shields.chargePercent <= ai.shieldRetreatThreshold) {
				retreat();
			} else if (ai.attackRuns && targetShip != null && targetShip.shipType != ShipType.FIGHTER && position.dst2(targetShip.position) < stopDistance2) {
				// Ships making attack runs pull away once inside braking distance of a larger
				// ship.
				retreat();
			} else {
				engageNearestEnemy();
			}
			break;
		case RETREATING:
			// Re-engages only when shields and hull are back above the attack thresholds.
			if (shields.chargePercent >= ai.shieldAttackThreshold && hullPercent >= ai.hullAttackThreshold) {
				if (ai.attackRuns && targetShip != null) {
					// Attack-run ships first open the gap to 1.2 times the squared maximum attack
					// range before turning back.
					if (position.dst2(targetShip.position) >= maxAttackRange2*1.2f) {
						engageNearestEnemy();
					}
				} else {
					engageNearestEnemy();
				}
			} else {
				// Calls retreat again so the ship keeps facing away from the current nearest
				// enemy.
				retreat();
			}
			break;
		case EXPLODING:
			break;
		case DISABLED:
			break;
		case MOVING_INTO_SECTOR:
			// Back inside the margin, the ship resumes wandering.
			if (withinSectorBounds(.033f)) {
				randomMovement();
			}
			break;
		case PREPARE_WARP:
			// prepare for warp
			if (rotateState == ShipRotateState.NOT_ROTATING) {
				// The turn toward the warp heading has finished in updateRotation.
				ai.state = AIState.WARP_READY;
			}
			break;
		case WARP_READY:
			// With synchronized warp the ship waits here until initiateWarp is called from
			// outside.
			if (!option_synchronized_warp)
				// trigger warp immediately
				initiateWarp();
			// waiting for signal...
			break;
		}
	}
	
	/**
	 * Starts the warp once; repeated calls while already warping do nothing.
	 */
	public void initiateWarp() {
		if (moveState == Constants.ShipMoveState.WARPING) {
			return;
		}
		moveState = Constants.ShipMoveState.WARPING;
		setRotateState(Constants.ShipRotateState.SYNC);
		for(int i = 0; i < systems.length; i++) {
			// Each engine slot records where the warp started, for its trail.
			if (systems[i].systemType == Constants.SystemType.ENGINE) {
				// show effect
				systems[i].warpStart = new Vector2(systems[i].position);
			}
		}
	}
	
	/**
	 * Finds the nearest enemy (the current target wins when focusEngage is set) and sets up
	 * pursuit. It returns true whenever any enemy exists, even if no new order was given.
	 */
	private boolean engageNearestEnemy() {
		Ship target = findNearestEnemy(0, g.SECTOR_MAX_RANGE2, true);
		if (target == null) {
			// no nearby enemies
			return false;
		} else {
			// Closer than the minimum attack range, the ship faces away and moves off at full
			// speed to open the distance.
			if (position.dst2(target.position) < minAttackRange2) {
				setManualMovement(moveSpeedMax);
				setTargetAngle(target.position.x, target.position.y, true);
			} else {
				// Targets outside the 3.3% margin are not engaged and the AI state is left as it
				// was.
				if (target.withinSectorBounds(.033f)) {
					ai.state = AIState.ENGAGING_ENEMY;
					if (ai.keepDistance) {
						targetShip = target;
						// Orbit radius is sqrt(.54) ≈ 0.73 of the maximum attack range, since both
						// values are squared.
						setTargetOrbit(targetShip.position.x, targetShip.position.y, maxAttackRange2*0.54f);
					} else {
						moveState = Constants.ShipMoveState.FOLLOW_TARGET;
						if (!independentRotation) {
							moveAngle = rotateAngle;
						}
						targetShip = target;
						setRotateState(Constants.ShipRotateState.SYNC);
					}
				}
			}
			// Reached for any found target, whether or not an order was given.
			return true;
		}
	}
	
	/**
	 * Faces away from the nearest enemy (without focus rules) and moves off at full speed; with no
	 * enemy or a dead engine it goes idle instead.
	 */
	private void retreat() {
		Ship target = findNearestEnemy(0, g.SECTOR_MAX_RANGE2, false);
		if (target == null) {
			idle();
		} else {
			if (engine.hpPercent <= 0) {
				// don't retreat
				idle();
			} else {
				ai.state = AIState.RETREATING;
				setManualMovement(moveSpeedMax);
				// Adjusted true turns the goal 180 degrees, away from the enemy.
				setTargetAngle(target.position.x, target.position.y, true);
			}
		}
	}

	/**
	 * Travel without a goal point; synced ships follow their hull facing in updatePosition.
	 */
	private void setManualMovement(float speed) {
		moveState = Constants.ShipMoveState.MANUAL_MOVEMENT;
		moveSpeedGoal = speed;
	}
	
	/**
	 * Clears the AI state and sets half speed; moveState is left unchanged.
	 */
	private void idle() {
		ai.state = AIState.IDLE;
		moveSpeedGoal = moveSpeedMax*.5f;
	}
	
	private void randomMovement() {
		// Guard keeps an ongoing random move from being replaced each call.
		if (ai.state == AIState.RANDOM_MOVEMENT)
			return;
		ai.state = AIState.RANDOM_MOVEMENT;
		// Goal lies between one fifth and four fifths of the sector on each axis.
		setTargetPosition(MathUtils.random(g.SECTOR_WIDTH/5f, g.SECTOR_WIDTH - g.SECTOR_WIDTH/5f), MathUtils.random(g.SECTOR_HEIGHT/5f, g.SECTOR_HEIGHT - g.SECTOR_HEIGHT/5f), moveSpeedMax * 1);
	}
	
	/**
	 * Advances explosion and disabled timers. An exploding ship sets g.shipsExploding each call,
	 * and each time stateTimer passes explosionDelay it adds one blast; after explosionStop it
	 * becomes DEAD and sheds debris.
	 */
	public void updateState() {
		switch(state) {
		case EXPLODING:
			stateTimer += g.elapsedTime;
			g.shipsExploding = true;
			// explosion delay
			if (stateTimer > explosionDelay) {
				// The counter rises before animateExplosion reads it. A cruiser starting at 50
				// with explosionStop 55 draws blasts at 51 to 56 and dies at 56.
				stateTimer = 0;
				stateCounter++;
				animateExplosion();
				if (stateCounter > explosionStop) {
					state = ShipState.DEAD;
					g.log("Ship " + id + " dead!");
					spawnDebris();
				}
			}
			break;
		case ACTIVE:
			break;
		case DEAD:
			break;
		case DISABLED:
			// ion damage
			stateTimer -= g.elapsedTime;
			// When the 5000 countdown set in hitHull runs out, every state machine returns to idle
			// or manual and ion resistance is refilled.
			if (stateTimer < 0) {
				state = ShipState.ACTIVE;
				moveState = ShipMoveState.IDLE;
				rotateState = ShipRotateState.MANUAL;
				ai.state = AIState.IDLE;
				ionDamage = hullMax;
			}
			break;
		}
	}
	
	/**
	 * Breaks the ship into DEBRIS projectiles added straight to g.projectiles, unless debris is
	 * turned off in options.
	 */
	private void spawnDebris() {
		if (!Constants.option_showDebris)
			return;
		int debris;
		float debrisSize;
		switch(shipType) {
		case FIGHTER:
			debris = MathUtils.random(2, 5);
			debrisSize = .4f;
			break;
		default:
			// cruiser, frigate
			debris = MathUtils.random(3, 10);
			debrisSize = 1;
			break;
		}
		
		Projectile p;
		// Each piece starts somewhere inside the ship's width and height box, heading within 45
		// degrees of travel at up to the actual speed.
		for(int i = 0; i < debris; i++) {
			float x = MathUtils.random(-width/2f, width/2f);
			float y = MathUtils.random(-height/2f, height/2f);
			float rOffset = MathUtils.random(-45f, 45f);
			float speed = MathUtils.random(moveSpeedActual);
			// A ship that was not moving scatters pieces in any direction at up to its top speed.
			if (moveSpeedActual <= 0) {
				speed = MathUtils.random(moveSpeedMax);
				rOffset = MathUtils.random(360f);
			}

			// Each piece gets a random spin angle and a small random turn rate.
			p = new Projectile(g, ProjectileType.DEBRIS, 1, position.x + x, position.y + y, speed, moveAngle + rOffset, MathUtils.random(360f), MathUtils.random(-.1f, .1f), this, null, null);
			p.setDebris(color.cpy(), MathUtils.random(2), debrisSize);
			g.projectiles.add(p);
		}
	}

	/**
	 * Draws one stage of the explosion as paired red and yellow HIT animations. Below
	 * explosionDelay a single small blast appears; from it on the ship fades and two (fighters) or
	 * three (larger ships) bigger blasts appear per stage.
	 */
	public void animateExplosion() {
		int previousStage = explosionDelay;
		int baseRate = 0;
		float baseSize = .5f;
		float spread = .5f;
		switch(shipType) {
		case FIGHTER:
			baseRate = 20;
			break;
		default: // cruiser, frigate
			baseRate = 9;
			baseSize = 1;
			spread = 1;
			break;
		}
		int explosions = 0;
		float size = 0;
		// previousStage is explosionDelay, the step where the final blasts begin.
		if (stateCounter < previousStage) {
			// single explosion but doesn't grow explosion until last explosion stage reached
			explosions = 1;
			size = 100;
		} else {
			// Area damage happens once, on the stage equal to explosionDelay. It is reached only
			// when the counter climbs to it from below, because updateState increments before
			// calling here.
			if (stateCounter == previousStage) {
				// last frame of initial explosions
				explosionAreaOfEffect();
			}
			switch(shipType) {
			case FIGHTER:
				explosions = 2;
				break;
			default: // cruiser, frigate
				explosions = 3;
				break;
			}
			// The ship fades by .05 per final stage, down to 0.
			float alpha = color.a - .05f;
			if (alpha < 0)
				color.a = 0;
			else
				color.a = alpha;
			// The jitter divisor shrinks by one per stage, down to 2; e.g. a cruiser (baseRate 9)
			// at stage 53 with delay 50 gives 6, so blasts move up to ±height/6.
			int rate = baseRate - (stateCounter - previousStage);
			if (rate < 2)
				rate = 2;
			baseSize *= 2;
			baseRate = rate;
			size = 175;
		}
		for(int i = 0; i < explosions; i++) {
			// Random point within ±width/2.5 and ±height/2.5 scaled by spread, rotated with the
			// hull and moved to the ship.
			Vector2 explosionPosition = new Vector2(MathUtils.random((int)(-1*width/2.5f*spread), (int)(width/2.5f*spread)), MathUtils.random((int)(-1*height/2.5f*spread), (int)(height/2.5f*spread)));
			explosionPosition.rotate(rotateAngle);
			explosionPosition.add(position);
			// Larger ships in the final stages get extra jitter that grows as rate falls.
			if (shipType != ShipType.FIGHTER && stateCounter > previousStage) {
				explosionPosition.add(new Vector2(MathUtils.random((int)(-1*height/baseRate), (int)(height/baseRate)), MathUtils.random((int)(-1*height/baseRate), (int)(height/baseRate))));
			}
			g.effects.add(new Animation(AnimationType.HIT, 0, size, explosionPosition.x, explosionPosition.y, new Color(1, 0, 0, .5f), baseSize, AnimationLabel.SHIP_EXPLOSION));
			g.effects.add(new Animation(AnimationType.HIT, 1, size, explosionPosition.x, explosionPosition.y, new Color(1, 1, 0, .5f), baseSize, AnimationLabel.SHIP_EXPLOSION));
		}
	}
	
	/**
	 * Hits every living hostile ship within twice the shield-hit distance (four times in squared
	 * terms) with a MISSILE projectile at the victim's centre; a shield absorbs it first,
	 * otherwise the hull takes it.
	 */
	private void explosionAreaOfEffect() {
		for(Ship target : g.ships) {
			if (id == target.id)
				continue;
			if (target.state == Constants.ShipState.DEAD || target.state == Constants.ShipState.EXPLODING)
				continue;
			if (isFriendly(target))
				continue;

			float range2 = position.dst2(target.position);

			// Fighters use the fighter shield distance, so their blast reaches a smaller area.
			float minRange = Constants.DISTANCE2_CRUISER_SHIELD_HIT * 4;
			if (shipType == ShipType.FIGHTER) {
				minRange = Constants.DISTANCE2_FIGHTER_SHIELD_HIT * 4;
			}
			if (range2 < minRange) {
				// Passed to the Projectile constructor in its level argument: 20 for larger ships,
				// 5 for fighters.
				int dmg = 20;
				if (shipType == ShipType.FIGHTER)
					dmg = 5;
				Projectile p = new Projectile(g, ProjectileType.MISSILE, dmg, target.position.x, target.position.y, 0, 0, 0, 0, this, target, target.sensors);
				if (!target.hitShield(p)) {
					if (target.hitHull(p)) {
						g.log("Ship of class " + target.shipClass + " destroyed by explosion from ship of class " + shipClass);
					}
				}
			}
		}
	}
	
    /**
     * Bearing to a point relative to the hull's facing, in 0 to 360 where 0 is straight ahead.
     */
    public float getShipAngle(Vector2 target) {
       // 630 = 360 + 270 keeps the sum positive; e.g. facing 0, a point on +y gives (630 + 90) %
       // 360 = 0, on +x gives 270 and on -x gives 90.
       return (630 - rotateAngle + MathUtils.atan2(target.y - position.y, target.x - position.x) * 180/MathUtils.PI) % 360;
    }
    
	/**
	 * Returns the nearest living hostile ship strictly between the squared ranges. With
	 * allowFocusDirective, focusEngage returns the current target at once and preferHullDamage
	 * applies.
	 */
	public Ship findNearestEnemy(float minRange2, float maxRange2, boolean allowFocusDirective) {
		if (allowFocusDirective) {
			if (ai.focusEngage && targetShip != null) {
				return targetShip;
			}
		}
		
		Ship bestMatch = null;
		for(Ship s : g.ships) {
			if (id == s.id)
				continue;
			if (s.state == Constants.ShipState.DEAD || s.state == Constants.ShipState.EXPLODING)
				continue;
			if (isFriendly(s))
				continue;
			float dis = position.dst2(s.position);
			// maxRange2 shrinks to each accepted distance, so later ships must be closer to win.
			if (dis < maxRange2 && dis > minRange2) {
				// Once an unshielded ship is chosen, shielded ships are skipped even if nearer.
				if (allowFocusDirective && ai.preferHullDamage && bestMatch != null && bestMatch.shields.chargePercent <= 0 && s.shields.chargePercent > 0) {
					continue;
				}
				maxRange2 = dis;
				bestMatch = s;
			}
		}
		return bestMatch;
	}
	
	/**
	 * Ships are friendly only when both share the same faction and neither is NONE; free-for-all
	 * mode makes every ship hostile.
	 */
	private boolean isFriendly(Ship target) {
		if (Constants.option_freeForAll)
			return false;
		
		boolean friendly = false;
		if (faction != Constants.Faction.NONE) {
			switch(target.faction) {
			case NONE:
			default:
				break;
			}
		}
		
		if (faction == target.faction && faction != Constants.Faction.NONE && target.faction != Constants.Faction.NONE) {
			friendly = true;
		}
		return friendly;
	}

	/**
	 * Starts the warp sequence. Independent ships snap to the angle and are ready at once; others
	 * turn to it, moving at 30% speed under synchronized warp or full speed otherwise, and
	 * updateAI moves them to WARP_READY when the turn ends.
	 */
	public void warp(float angle) {
		if (independentRotation) {
			ai.state = AIState.WARP_READY;
			setAngle(angle);
		} else {
			ai.state = AIState.PREPARE_WARP;
			setTargetAngle(angle, false);
			if (option_synchronized_warp) {
				setManualMovement(moveSpeedMax * .3f);
			} else {
				setManualMovement(moveSpeedMax);
			}
		}
		Constants.staticStats.get(Ship.this.faction).warps++;
	}
}
