/*
 * Models one shot, asteroid or piece of debris in the sector simulation. The constructor sets
 * position and heading and derives damage and the hull and shield bonuses from the type and level.
 * updatePosition advances it each step, steering missile types toward a target that
 * findNearestEnemy picks again when the old one dies. explode queues hit effects, and setDebris
 * and setAsteroid turn it into scenery and count it in staticStats. It shares gameLogic's id
 * counter, elapsedTime, sector size, ships list and effects list.
 */
package com.cyrarix.pixelfleet;

import static com.cyrarix.pixelfleet.Constants.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Projectile {


    float level = 1;
    long timer = 0;
    /**
     * The missile cases reset timer and maxTime to these same starting values.
     */
    long maxTime = DEFAULT_PROJECTILE_LIFE_TIME;
    /**
     * targetID stays 0 and shooterID stays -1 when no target or shooter is given.
     */
    int targetID;
    int shooterID = -1;
    int id = -1;
    float damageHullBonus;
    float damageShieldBonus;
    Vector2 position;
    float moveSpeed;
    float moveAngle;
    float rotateAngle;
    float rotateSpeed;
    Color color;
    int index;
    float scale;
    boolean alternate_appearance = false;
    Faction faction;
    float damage;
    Ship.System targetSystem;
    Ship target;
    Ship shooter;
    ProjectileType projectileType;
    GameLogic gameLogic;
    Vector2 velocity;

    /**
     * Damage for most types scales by 1 + (level - 1) × 0.2, so level 1 gives ×1.0 and level 3
     * gives ×1.4. A type with no case here keeps damage and both bonuses at 0.
     */
    public Projectile(GameLogic gameLogic, ProjectileType projectileType, int level, float x, float y, float moveSpeed, float moveAngle, float rotateAngle, float rotateSpeed, Ship shooter, Ship target, Ship.System targetSystem) {
        this.gameLogic = gameLogic;
        this.level = level;
        position = new Vector2();
        this.projectileType = projectileType;
        position.set(x, y);
        this.moveSpeed = moveSpeed;
        this.moveAngle = moveAngle;
        this.rotateAngle = rotateAngle;
        this.rotateSpeed = rotateSpeed;
        this.shooter = shooter;
        // With no shooter, faction stays null until setDebris or setAsteroid assigns one.
        if (shooter != null)
            faction = shooter.faction;
        if (shooter != null)
            shooterID = shooter.id;
        this.target = target;
        if (target != null)
            targetID = target.id;
        this.targetSystem = targetSystem;
        // Post-increment of the shared counter gives each projectile in a game a distinct, rising
        // id.
        id = gameLogic.projectileiDGenerator++;
        velocity = new Vector2();
        // Heading 0 points along +y, and rotate turns by moveAngle degrees. The 1.5 speed boosts
        // below are applied after this, so they take effect at the first updatePosition, which
        // rebuilds velocity from moveSpeed.
        velocity.set(0, moveSpeed);
        velocity.rotate(moveAngle);
        switch (projectileType) {
            case ASTEROID:
                this.damage = DEFAULT_ASTEROID_DAMAGE * (1f + (level - 1) * 0.2f);
                this.damageHullBonus = DEFAULT_ASTEROID_DAMAGE_HULL_BONUS;
                this.damageShieldBonus = DEFAULT_ASTEROID_DAMAGE_SHIELD_BONUS;
                break;
            case DEBRIS:
                this.damage = DEFAULT_DEBRIS_DAMAGE * (1f + (level - 1) * 0.2f);
                this.damageHullBonus = DEFAULT_DEBRIS_DAMAGE_HULL_BONUS;
                this.damageShieldBonus = DEFAULT_DEBRIS_DAMAGE_SHIELD_BONUS;
                break;
            case LASER:
                this.damage = DEFAULT_LASER_DAMAGE * (1f + (level - 1) * 0.2f) * option_higher_damage_lower_fire_rate_factor;
                this.damageHullBonus = DEFAULT_LASER_DAMAGE_HULL_BONUS;
                this.damageShieldBonus = DEFAULT_LASER_DAMAGE_SHIELD_BONUS;
                break;
            case FIGHTER_LASER:
                // Half of the base laser damage, with the usual level scaling, so level 1 deals
                // 0.5 of a laser.
                this.damage = DEFAULT_LASER_DAMAGE * 0.5f * (1f + (level - 1) * 0.2f) * option_higher_damage_lower_fire_rate_factor;
                this.damageHullBonus = DEFAULT_LASER_DAMAGE_HULL_BONUS;
                this.damageShieldBonus = DEFAULT_LASER_DAMAGE_SHIELD_BONUS;
                this.moveSpeed *= 1.5f;
                break;
            case FIGHTER_MISSILE:
                // Here the level term adds to 0.5 rather than 1, so level 2 gives 0.7 against 1.2
                // for a MISSILE of the same level.
                this.damage = DEFAULT_MISSILE_DAMAGE * (0.5f + (level - 1) * 0.2f) * option_higher_damage_lower_fire_rate_factor;
                this.damageHullBonus = DEFAULT_MISSILE_DAMAGE_HULL_BONUS;
                this.damageShieldBonus = DEFAULT_MISSILE_DAMAGE_SHIELD_BONUS;
                timer = 0;
                maxTime = DEFAULT_PROJECTILE_LIFE_TIME;
                break;
            case FIGHTER_ION:
                this.damage = DEFAULT_ION_DAMAGE * 0.5f * (1f + (level - 1) * 0.2f) * option_higher_damage_lower_fire_rate_factor;
                this.damageHullBonus = DEFAULT_ION_DAMAGE_HULL_BONUS;
                this.damageShieldBonus = DEFAULT_ION_DAMAGE_SHIELD_BONUS;
                this.moveSpeed *= 1.5f;
                break;
            case BEAM:
                // The beam rate constant is divided by the beam duration before the level and
                // option factors are applied.
                this.damage = DEFAULT_BEAM_DAMAGE_RATE / DEFAULT_BEAM_DURATION * (1f + (level - 1) * 0.2f) * option_higher_damage_lower_fire_rate_factor;
                this.damageHullBonus = DEFAULT_BEAM_DAMAGE_HULL_BONUS;
                this.damageShieldBonus = DEFAULT_BEAM_DAMAGE_SHIELD_BONUS;
                break;
            case ION_CANNON:
                this.damage = DEFAULT_ION_DAMAGE * (1f + (level - 1) * 0.2f) * option_higher_damage_lower_fire_rate_factor;
                this.damageHullBonus = DEFAULT_ION_DAMAGE_HULL_BONUS;
                this.damageShieldBonus = DEFAULT_ION_DAMAGE_SHIELD_BONUS;
                break;
            case MISSILE:
                this.damage = DEFAULT_MISSILE_DAMAGE * (1f + (level - 1) * 0.2f) * option_higher_damage_lower_fire_rate_factor;
                this.damageHullBonus = DEFAULT_MISSILE_DAMAGE_HULL_BONUS;
                this.damageShieldBonus = DEFAULT_MISSILE_DAMAGE_SHIELD_BONUS;
                timer = 0;
                maxTime = DEFAULT_PROJECTILE_LIFE_TIME;
                break;
        }
    }

    /**
     * Picks four random points within 7 units of the position on each axis and adds a red and a
     * yellow HIT animation at alpha 0.39 for each, eight effects in all.
     */
    public void explode() {
        for (int i = 0; i < 4; i++) {
            float x = MathUtils.random(position.x - 7, position.x + 7);
            float y = MathUtils.random(position.y - 7, position.y + 7);
            gameLogic.effects.add(new Animation(AnimationType.HIT, 0, 100, x, y, new Color(1f, 0f, 0f, 0.39f), 1, AnimationLabel.PROJECTILE_HIT_EXPLOSION));
            gameLogic.effects.add(new Animation(AnimationType.HIT, 1, 100, x, y, new Color(1f, 1f, 0f, 0.39f), 1, AnimationLabel.PROJECTILE_HIT_EXPLOSION));
        }
    }

    /**
     * border is a fraction of the sector size trimmed from every side, and the test is strict.
     * With width 1000 and border 0.1, x must lie strictly between 100 and 900. A border of 0.5 or
     * more always returns false.
     */
    public boolean withinSectorBounds(float border) {
        float x = position.x;
        float y = position.y;
        if (x > gameLogic.SECTOR_WIDTH * border && y > gameLogic.SECTOR_HEIGHT * border && x < gameLogic.SECTOR_WIDTH - (gameLogic.SECTOR_WIDTH * border) && y < gameLogic.SECTOR_HEIGHT - (gameLogic.SECTOR_HEIGHT * border)) {

            return true;
        } else {
            return false;
        }
    }

    public void updatePosition() {
        if (projectileType == ProjectileType.MISSILE || projectileType == ProjectileType.FIGHTER_MISSILE) {
            // On retargeting, the system is cleared so the missile aims at the ship itself. No
            // steering happens this step; it starts on the next call. If no enemy is in range,
            // rotateSpeed is set to 0 and the missile flies straight.
            if (target == null || target.state == ShipState.DEAD) {
                target = findNearestEnemy(0, gameLogic.SECTOR_MAX_RANGE2);
                targetSystem = null;
                if (target == null) {
                    rotateSpeed = 0;
                }
            } else {
                Vector2 vTarget;
                // A copy is taken, so the angle helpers work on a new vector rather than the
                // system or ship position.
                if (targetSystem != null) {
                    vTarget = new Vector2(targetSystem.position);
                } else {
                    vTarget = new Vector2(target.position);
                }
                float angle = getAngle(position, vTarget);
                boolean clockwise = angleClockwise(moveAngle, angle);
                // The heading snaps to the target within four times ANGLE_THRESHOLD and stops
                // turning. Otherwise it turns at 0.15 per time unit, negative for clockwise.
                if (getAngleDiff(moveAngle, angle) < ANGLE_THRESHOLD * 4) {
                    moveAngle = angle;
                    rotateSpeed = 0;
                } else {
                    if (clockwise) {
                        rotateSpeed = -ROTATE_SPEED_MISSILE;
                    } else {
                        rotateSpeed = ROTATE_SPEED_MISSILE;
                    }
                }
                rotateAngle = moveAngle;
            }
        }
        if (rotateSpeed != 0) {
            // For example, with rotateSpeed 0.15 and elapsedTime 100, an angle of 355 becomes 370
            // % 360 = 10. Java's % keeps the sign, so negative angles stay negative: -5 stays -5,
            // not 355.
            rotateAngle = (rotateAngle + rotateSpeed * gameLogic.elapsedTime) % 360;
            if (projectileType == ProjectileType.MISSILE || projectileType == ProjectileType.FIGHTER_MISSILE) {
                moveAngle = rotateAngle;
            }
        }
        if (moveSpeed != 0) {
            // velocity is reused as this step's displacement, moveSpeed × elapsedTime turned to
            // the heading, not as a per-time velocity.
            velocity.set(0, moveSpeed * gameLogic.elapsedTime);
            velocity.rotate(moveAngle);
            position.add(velocity);
        }
    }

    /**
     * Compares squared distances within the open range from minR2 to maxR2, skipping the shooter
     * by id, dead or exploding ships, and friendly ships. maxR2 shrinks to each closer hit, so the
     * nearest ship wins. Ties keep the first ship found. Returns null when nothing qualifies.
     */
    public Ship findNearestEnemy(float minR2, float maxR2) {
        Ship closestShip = null;
        for (Ship ship : gameLogic.ships) {
            if (shooterID != ship.id && ship.state != ShipState.DEAD && ship.state != ShipState.EXPLODING && !isFriendly(ship)) {
                float r2 = position.dst2(ship.position);
                if (r2 < maxR2 && r2 > minR2) {
                    closestShip = ship;
                    maxR2 = r2;
                }
            }
        }
        return closestShip;
    }

    /**
     * The colour is copied and forced opaque, and scale is halved on a coin flip, so 2 becomes 1.
     * The faction ends as DEBRIS, the NONE assignment being overwritten, and the DEBRIS
     * projectilesSpawned count in staticStats goes up.
     */
    public void setDebris(Color color, int index, float scale) {
        this.color = color.cpy();
        this.color.a = 1f;
        this.index = index;
        this.scale = scale;
        this.faction = Faction.NONE;
        if (MathUtils.randomBoolean()) {
            this.scale *= 0.5f;
        }
        this.faction = Faction.DEBRIS;
        staticStats.get(faction).projectilesSpawned++;
    }

    public void setAsteroid(Color color, int index) {
        this.color = color.cpy();
        this.color.a = 1f;
        this.index = index;
        this.faction = Faction.NONE;
        // Asteroid scale is drawn uniformly from 0.5 to 1.5, ignoring any earlier value.
        this.scale = MathUtils.random(0.5f, 1.5f);
        this.faction = Faction.ASTEROID;
        staticStats.get(faction).projectilesSpawned++;
    }


    /**
     * Outside free-for-all, a ship is friendly only when it shares this projectile's faction and
     * neither side is NONE.
     */
    private boolean isFriendly(Ship ship) {
        if (option_freeForAll) {
            return false; // No one is friendly.
        } else {
            return faction == ship.faction && faction != Faction.NONE && ship.faction != Faction.NONE;
        }
    }
}
