/*
 * Holds the game's tuning values, its shared enums and a few small geometry helpers used across
 * the fleet simulation. The public final primitives are compile-time constants. The many non-final
 * statics are global mutable state that any class can change at runtime, including the option_
 * flags and the screen size. The angle helpers share one convention taken from getAngle: degrees
 * in [0, 360) with 0 pointing toward positive y, and the other angle methods expect input in that
 * range. Fields without an initializer hold Java's default of 0 or null until another class
 * assigns them.
 */
package com.cyrarix.pixelfleet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Constants
{
    public final static float FONT_SCALE = 0.25f;

    /**
     * Static final primitives with constant initializers are inlined at compile time into every
     * class that reads them, so changing one means recompiling those classes. The HEIGHT_ and
     * WIDTH_ fields beside them are not final and read 0 until assigned.
     */
    public static final float SPEED_TRANS_EARTH_FIGHTER = 0.3f;
    public static final float ROTATE_SPEED_EARTH_FIGHTER = 0.1f;
    static float HEIGHT_EARTH_FIGHTER;
    static float WIDTH_EARTH_FIGHTER;

    public static final float SPEED_TRANS_ERIDANI_FIGHTER = 0.14f;
    public static final float ROTATE_SPEED_ERIDANI_FIGHTER = 0.07f;
    static float HEIGHT_ERIDANI_FIGHTER;
    static float WIDTH_ERIDANI_FIGHTER;

    public static final float SPEED_TRANS_GLIESE_FIGHTER = 0.2f;
    public static final float ROTATE_SPEED_GLIESE_FIGHTER = 0.11f;
    static float HEIGHT_GLIESE_FIGHTER;
    static float WIDTH_GLIESE_FIGHTER;

    public static final float SPEED_TRANS_EARTH_BOMBER = 0.08f;
    public static final float ROTATE_SPEED_EARTH_BOMBER = 0.04f;
    static float HEIGHT_EARTH_BOMBER;
    static float WIDTH_EARTH_BOMBER;

    public static final float SPEED_TRANS_ERIDANI_BOMBER = 0.08f;
    public static final float ROTATE_SPEED_ERIDANI_BOMBER = 0.04f;
    static float HEIGHT_ERIDANI_BOMBER;
    static float WIDTH_ERIDANI_BOMBER;

    public static final float SPEED_TRANS_GLIESE_BOMBER = 0.08f;
    public static final float ROTATE_SPEED_GLIESE_BOMBER = 0.04f;
    static float HEIGHT_GLIESE_BOMBER;
    static float WIDTH_GLIESE_BOMBER;

    public static final float SPEED_TRANS_CRUISER = 0.08f;
    public static final float ROTATE_SPEED_CRUISER = 0.025f;
    static float HEIGHT_EARTH_CRUISER;
    static float WIDTH_EARTH_CRUISER;

    public static final float SPEED_TRANS_EARTH_MISSILE_FRIGATE = 0.05f;
    public static final float ROTATE_SPEED_EARTH_MISSILE_FRIGATE = 0.02f;
    static float HEIGHT_EARTH_MISSILE_FRIGATE;
    static float WIDTH_EARTH_MISSILE_FRIGATE;

    public static final float SPEED_TRANS_EPSILON_ERIDANI_DESTROYER = 0.04f;
    public static final float ROTATE_SPEED_EPSILON_ERIDANI_DESTROYER = 0.025f;
    static float HEIGHT_EPSILON_ERIDANI_DESTROYER;
    static float WIDTH_EPSILON_ERIDANI_DESTROYER;

    public static final float SPEED_TRANS_EPSILON_ERIDANI_GUNBOAT = 0.1f;
    public static final float ROTATE_SPEED_EPSILON_ERIDANI_GUNBOAT = 0.04f;
    static float HEIGHT_EPSILON_ERIDANI_GUNBOAT;
    static float WIDTH_EPSILON_ERIDANI_GUNBOAT;

    public static final float SPEED_TRANS_GLIESE_581_DREADNAUGHT = 0.05f;
    public static final float ROTATE_SPEED_GLIESE_581_DREADNAUGHT = 0.03f;
    static float HEIGHT_GLIESE_581_DREADNAUGHT;
    static float WIDTH_GLIESE_581_DREADNAUGHT;

    public static final float SPEED_TRANS_GLIESE_581_CORVETTE = 0.07f;
    public static final float ROTATE_SPEED_GLIESE_581_CORVETTE = 0.03f;
    static float HEIGHT_GLIESE_581_CORVETTE;
    static float WIDTH_GLIESE_581_CORVETTE;

    public static final float ROTATE_UI_DEGREES = 15f;
    public static final float SPEED_LASER = 0.5f;
    public static final float SPEED_MISSILE = 0.25f;
    public static final float ROTATE_SPEED_MISSILE = 0.15f;
    public static final float DISABLED_ALPHA_RATE = 0.02f;

    /**
     * Unlike the public final speeds above, these package-private defaults are ordinary statics.
     * They are read at runtime, can be changed while the game runs, and are visible only inside
     * this package.
     */
    static float EXPLODING_DELAY = 50f;
    static float DEFAULT_ENGINE_REPAIR_RATE = 0.000666f;
    static int DEFAULT_SMOKE_DELAY = 1600;

    static int DEFAULT_ASTEROID_DAMAGE = 7;
    static float DEFAULT_ASTEROID_DAMAGE_HULL_BONUS = 1.2f;
    /**
     * The int literal 1 is widened to 1.0f here and in the other bonus fields written as whole
     * numbers.
     */
    static float DEFAULT_ASTEROID_DAMAGE_SHIELD_BONUS = 1;

    static int DEFAULT_DEBRIS_DAMAGE = 5;
    static float DEFAULT_DEBRIS_DAMAGE_HULL_BONUS = 1;
    static float DEFAULT_DEBRIS_DAMAGE_SHIELD_BONUS = 1;

    static float DEFAULT_ION_DELAY = 500f;
    static float DEFAULT_ION_DAMAGE = 5f;
    static float DEFAULT_ION_DAMAGE_HULL_BONUS = 0f;
    static float DEFAULT_ION_DAMAGE_SHIELD_BONUS = 2f;

    static float DEFAULT_BEAM_DURATION = 1000;
    static float DEFAULT_BEAM_DAMAGE_RATE = 12;
    static float DEFAULT_BEAM_DAMAGE_HULL_BONUS = 1;
    static float DEFAULT_BEAM_DAMAGE_SHIELD_BONUS = 1;

    static long DEFAULT_PROJECTILE_LIFE_TIME = 5000;
    static int DEFAULT_MISSILE_DAMAGE = 20;
    static float DEFAULT_MISSILE_DAMAGE_HULL_BONUS = 2;
    static float DEFAULT_MISSILE_DAMAGE_SHIELD_BONUS = 1;

    static int DEFAULT_LASER_DAMAGE = 5;
    static float DEFAULT_LASER_DAMAGE_HULL_BONUS = 1;
    static float DEFAULT_LASER_DAMAGE_SHIELD_BONUS = 1;

    static float DEFAULT_SYSTEM_HIT_DISTANCE = 12;
    /**
     * Evaluated once during class initialization as 12 * 12 = 144. Assigning a new
     * DEFAULT_SYSTEM_HIT_DISTANCE later does not update this square.
     */
    static float DEFAULT_SYSTEM_HIT_DISTANCE2  = DEFAULT_SYSTEM_HIT_DISTANCE * DEFAULT_SYSTEM_HIT_DISTANCE;

    /**
     * 400*400 is computed in int arithmetic as 160000 and then widened to float, well within int
     * range.
     */
    static float DEFAULT_WEAPON_RANGE2 = 400*400;

    static int DEFAULT_MISSILE_CHARGE_MAX = 40;

    static int DEFAULT_CRUISER_HULL_MAX = 500;
    static int DEFAULT_CRUISER_SHIELD_HP_MAX = 100;
    static int DEFAULT_CRUISER_SHIELD_CHARGE_MAX = 200;
    static float DEFAULT_CRUISER_SHIELD_CHARGE_RATE = 0.02f;
    static int DEFAULT_CRUISER_SHIELD_DELAY = 3000;
    static int DEFAULT_CRUISER_ENGINE_HP_MAX = 100;
    static int DEFAULT_CRUISER_ENGINE_CHARGE_MAX = 100;
    static float DEFAULT_CRUISER_ENGINE_CHARGE_RATE = 0.02f;
    static int DEFAULT_CRUISER_ENGINE_DELAY = 3000;
    static int DEFAULT_CRUISER_WEAPON_HP_MAX = 100;
    static int DEFAULT_CRUISER_WEAPON_CHARGE_MAX = 10;
    static float DEFAULT_CRUISER_WEAPON_CHARGE_RATE = 0.02f;
    static int DEFAULT_CRUISER_WEAPON_DELAY = 3000;

    static int DEFAULT_BOMBER_HULL_MAX = 100;
    static int DEFAULT_BOMBER_SHIELD_HP_MAX = 75;
    static int DEFAULT_BOMBER_SHIELD_CHARGE_MAX = 40;
    static float DEFAULT_BOMBER_SHIELD_CHARGE_RATE = 0.01f;
    static int DEFAULT_BOMBER_SHIELD_DELAY = 3000;

    static int DEFAULT_FIGHTER_HULL_MAX = 50;
    static int DEFAULT_FIGHTER_SHIELD_HP_MAX = 50;
    static int DEFAULT_FIGHTER_SHIELD_CHARGE_MAX = 20;
    static float DEFAULT_FIGHTER_SHIELD_CHARGE_RATE = 0.005f;
    static int DEFAULT_FIGHTER_SHIELD_DELAY = 3000;
    static int DEFAULT_FIGHTER_ENGINE_HP_MAX = 50;
    static int DEFAULT_FIGHTER_ENGINE_CHARGE_MAX = 100;
    static float DEFAULT_FIGHTER_ENGINE_CHARGE_RATE = 0.02f;
    static int DEFAULT_FIGHTER_ENGINE_DELAY = 3000;
    static int DEFAULT_FIGHTER_WEAPON_HP_MAX = 50;
    static int DEFAULT_FIGHTER_WEAPON_CHARGE_MAX = 5;
    static float DEFAULT_FIGHTER_WEAPON_CHARGE_RATE = 0.02f;
    static int DEFAULT_FIGHTER_WEAPON_DELAY = 3000;

    static float DISTANCE_CRUISER_SHIELD_HIT = 64;
    /**
     * Squared once at class load, 64 * 64 = 4096, the same value as DISTANCE2_SHIP_SLOWDOWN below.
     * Later changes to the unsquared field are not carried over.
     */
    static float DISTANCE2_CRUISER_SHIELD_HIT = DISTANCE_CRUISER_SHIELD_HIT * DISTANCE_CRUISER_SHIELD_HIT;

    static float DISTANCE_FIGHTER_SHIELD_HIT = 24;
    /**
     * 24 * 24 = 576, fixed at class load like the cruiser value.
     */
    static float DISTANCE2_FIGHTER_SHIELD_HIT = DISTANCE_FIGHTER_SHIELD_HIT * DISTANCE_FIGHTER_SHIELD_HIT;

    static float DISTANCE_BOMBER_SHIELD_HIT = 30;
    /**
     * 30 * 30 = 900, fixed at class load.
     */
    static float DISTANCE2_BOMBER_SHIELD_HIT = DISTANCE_BOMBER_SHIELD_HIT * DISTANCE_BOMBER_SHIELD_HIT;

    /**
     * Both values are already squared. 4096 is 64 squared, while 128 is not a perfect square
     * (about 11.3 squared).
     */
    static float DISTANCE2_SHIP_SLOWDOWN = 4096;
    static float DISTANCE2_SHIP_STOP = 128;

    static float ANGLE_THRESHOLD = 2f;

    /**
     * Each HITCIRCLE array is read as consecutive number pairs, and its _DST partner has exactly
     * one entry per pair. Here 6 values make 3 pairs that match 3 entries. The same half-length
     * rule holds for every ship below: dreadnaught 12 and 6, corvette 14 and 7, destroyer 8 and 4.
     * Editing one array of a pair without the other breaks that match.
     */
    static float[] HITCIRCLE_EARTH_CRUISER = new float[]
            {
                    0, 22, 0, -20, 0, 5
            };
    static float[] HITCIRCLE_EARTH_CRUISER_DST = new float[]
            {
                    49, 55, 55
            };

    static float[] HITCIRCLE_EARTH_MISSILE_FRIGATE = new float[]
            {
                    -28, -17, 28, -17, 0, 8
            };
    static float[] HITCIRCLE_EARTH_MISSILE_FRIGATE_DST = new float[]
            {
                    60, 60, 64
            };

    static float[] HITCIRCLE_GLIESE_581_DREADNAUGHT = new float[]
            {
                    -30, 10, 30, 10, -19, -20, 21, -20, -30, 33, 30, 33
            };
    static float[] HITCIRCLE_GLIESE_581_DREADNAUGHT_DST = new float[]
            {
                    32, 32, 56, 56, 20, 20
            };

    static float[] HITCIRCLE_GLIESE_581_CORVETTE = new float[]
            {
                    -9, -38, 9, -38, 0, -8, -17, 36, 18, 36, -18, 12, 18, 12
            };
    static float[] HITCIRCLE_GLIESE_581_CORVETTE_DST = new float[]
            {
                    32, 32, 36, 26, 26, 26, 26
            };

    static float[] HITCIRCLE_EPSILON_ERIDANI_GUNBOAT = new float[]
            {
                    3, 18, 5, -16, -2, -42
            };
    static float[] HITCIRCLE_EPSILON_ERIDANI_GUNBOAT_DST = new float[]
            {
                    50, 48, 16
            };

    static float[] HITCIRCLE_EPSILON_ERIDANI_DESTROYER = new float[]
            {
                    -25, 26, 27, 29, -14, -9, 17, -12
            };
    static float[] HITCIRCLE_EPSILON_ERIDANI_DESTROYER_DST = new float[]
            {
                    40, 40, 60, 60
            };

    /**
     * Fighters and bombers use a single pair at 0,0 with one entry: 20 for fighters and 30 for
     * bombers. The bomber value equals DISTANCE_BOMBER_SHIELD_HIT, but the fighter value differs
     * from DISTANCE_FIGHTER_SHIELD_HIT's 24.
     */
    static float[] HITCIRCLE_EARTH_FIGHTER = new float[]
            {
                    0,0
            };
    static float[] HITCIRCLE_EARTH_FIGHTER_DST = new float[]
            {
                    20
            };

    static float[] HITCIRCLE_GLIESE_FIGHTER = new float[]
            {
                    0,0
            };
    static float[] HITCIRCLE_GLIESE_FIGHTER_DST = new float[]
            {
                    20
            };

    static float[] HITCIRCLE_ERIDANI_FIGHTER = new float[]
            {
                    0,0
            };
    static float[] HITCIRCLE_ERIDANI_FIGHTER_DST = new float[]
            {
                    20
            };

    static float[] HITCIRCLE_EARTH_BOMBER = new float[]
            {
                    0,0
            };
    static float[] HITCIRCLE_EARTH_BOMBER_DST = new float[]
            {
                    30
            };

    static float[] HITCIRCLE_GLIESE_BOMBER = new float[]
            {
                    0,0
            };
    static float[] HITCIRCLE_GLIESE_BOMBER_DST = new float[]
            {
                    30
            };

    static float[] HITCIRCLE_ERIDANI_BOMBER = new float[]
            {
                    0,0
            };
    static float[] HITCIRCLE_ERIDANI_BOMBER_DST = new float[]
            {
                    30
            };

    /**
     * The enums are nested, so other classes name them as Constants.AIState and so on. Reordering
     * constants changes their ordinal() values and their order in values().
     */
    public enum AIState
    {
        PLAYER_CONTROLLED,
        IDLE,
        MOVING_INTO_SECTOR,
        RANDOM_MOVEMENT,
        ENGAGING_ENEMY,
        RETREATING,
        EXPLODING,
        DISABLED,
        PREPARE_WARP,
        WARP_READY
    }

    public enum MountType
    {
        TURRET,
        PORT,
        POINT
    }

    public enum ProjectileType
    {
        LASER, ION_CANNON, BEAM, MISSILE, ASTEROID, DEBRIS,
        FIGHTER_LASER, FIGHTER_MISSILE, FIGHTER_ION
    }

    public enum SystemState
    {
        NONE, SHOOTING
    }

    public enum Faction
    {
        NONE, EARTH, GLIESE_581, EPSILON_ERIDANI, ASTEROID, DEBRIS
    }

    public enum ShipMoveState
    {
        IDLE, STOPPED, MANUAL_MOVEMENT, FOLLOW_TARGET, MOVE_TO_POSITION, EXPLODING, DISABLED, ORBIT, WARPING, STOPPING
    }

    public enum ShipRotateState
    {
        NOT_ROTATING, SEEKING_ANGLE, MANUAL, EXPLODING, DISABLED, SYNC, ORBIT_SHIP
    }

    public enum ShipState
    {
        ACTIVE, EXPLODING, DEAD, DISABLED
    }

    public enum ShipClass
    {
        EARTH_CRUISER,
        EARTH_MISSILE_FRIGATE,
        GLIESE_581_DREADNAUGHT,
        GLIESE_581_CORVETTE,
        EPSILON_ERIDANI_GUNBOAT,
        EPSILON_ERIDANI_DESTROYER,
        EARTH_FIGHTER,
        GLIESE_581_FIGHTER,
        EPSILON_ERIDANI_FIGHTER,
        EARTH_BOMBER,
        GLIESE_581_BOMBER,
        EPSILON_ERIDANI_BOMBER
    }

    public enum ShipSubType
    {
        REGULAR,
        BOMBER
    }

    public enum ShipType
    {
        FIGHTER,
        CRUISER
    }

    public enum GameLogicState
    {
        FREE_FOR_ALL,
        SPAWN_FACTIONS,
        WARP_AWAY,
        NO_SHIPS
    }

    public enum InputType
    {
        TOUCH_DRAGGED,
        TOUCH_DOWN,
        TOUCH_UP
    }

    public enum SystemType
    {
        SHIELDS,
        ENGINE,
        SENSORS,
        HANGAR,
        WEAPON
    }

    public enum Orientation
    {
        PORTRAIT,
        LANDSCAPE
    }

    public enum ShipLoadout
    {
        RANDOM,
        ALL_LASER,
        ALL_ION,
        ALL_BEAM,
        ALL_MISSILE,
        EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS,
        EARTH_CRUISER_FRONT_BEAM_MIDDLE_ION_BACK_LASERS
    }

    public enum AnimationType
    {
        HIT, ARC, CUSTOM
    }

    public enum AnimationLabel
    {
        SMOKE, PROJECTILE_HIT_EXPLOSION, SHIP_EXPLOSION, BEAM_HIT_EXPLOSION, OTHER
    }

    /**
     * These constant names are mixed case, so name() and Enum.valueOf use exactly Never, Always
     * and Randomly. Upper-case strings will not match.
     */
    public enum ShowBackgroundObject
    {
        Never, Always, Randomly
    }

    public enum TextOrientation
    {
        Top, Bottom
    }

    public enum SlowmoMode
    {
        READY, SLOWING_DOWN, SPEEDING_UP, IN_SLOWMO, COOLDOWN
    }
    /**
     * -1 marks a value as unset, and PLANET_COUNT below also starts at -1. A check for the unset
     * state has to compare against the same value.
     */
    public final static float NOT_SET_FLOAT = -1f;
    public final static int NOT_SET_INT = -1;

    /**
     * 1.67 is close to INIT_WIDTH / INIT_HEIGHT, 800 / 480 ≈ 1.667. It is a separate field,
     * though, and does not follow WIDTH or HEIGHT when they change.
     */
    public static float RATIO = 1.67f;
    public static int INIT_WIDTH = 800;
    public static int INIT_HEIGHT = 480;
    /**
     * WIDTH and HEIGHT copy the initial values once at class load. Later changes to either pair do
     * not reach the other.
     */
    public static int WIDTH = INIT_WIDTH;
    public static int HEIGHT = INIT_HEIGHT;

    public static boolean RELEASE = true;

    public final static float ZOOM_MIN = 0.3f;
    public final static float ZOOM_MAX = 100f;
    public final static float ZOOM_TIMOUT = 100f;

    public static boolean DEBUG_DRAW_HITBOXES = false;
    public static boolean DEBUG_DRAW_SECTOR_BORDERS = false;
    public static boolean DEBUG_DRAW_FPS = false;
    public static boolean DEBUG_DRAW_SHIP_STATE = false;
    public static boolean DEBUG_DRAW_SHIP_MOVEMENT = false;
    public static boolean DEBUG_DRAW_PROJECTILE_TARGET = false;
    public static boolean DEBUG_DRAW_ALL_HP_BARS = false;

    public static boolean config_hitCircles = true;
    public static int option_maxFighters = 15; // 15
    public static boolean option_auto_balanced_spawning = false;
    public static int option_asteroidCount = 30; //30
    public static boolean option_noships = false;
    public static int option_maxCapitalShips = 6; //6
    public static int option_maxBombers = 6; //6
    public static boolean option_freeForAll = false;
    public static boolean option_doubleTapDestroy = true;
    public static boolean option_continuouSpawning = false;
    public static boolean option_synchronized_warp = false;

    public static boolean option_spawn_earthCruiser = true;
    public static boolean option_spawn_earthMissileFrigate = true;
    public static boolean option_spawn_earthFighter = true;
    public static boolean option_spawn_earthBomber = true;

    public static boolean option_spawn_gliese581Fighter = true;
    public static boolean option_spawn_gliese581Bomber = true;
    public static boolean option_spawn_gliese581Corvette = true;
    public static boolean option_spawn_gliese581Dreadnaught = true;

    public static boolean option_spawn_epsilonEridaniFighter = true;
    public static boolean option_spawn_epsilonEridaniBomber = true;
    public static boolean option_spawn_epsilonEridaniGunboat = true;
    public static boolean option_spawn_epsilonEridaniDestroyer = true;


    public static boolean option_slowTimeWhenShipsExploding = true;

    public static boolean friendlyFire = false;

    public static int option_brightness = 100;

    /**
     * The orientation starts null and the two offsets start at 0f. Switching on a null enum throws
     * NullPointerException, so it needs a value first.
     */
    public static TextOrientation option_scoreOrientation;
    public static float option_scoreHorizontalOffset;
    public static float option_scoreVerticalOffset;
    public static boolean option_showScore = true;

    public static boolean option_showDebris = true;
    public static boolean option_showSystemStar = true;
    public static int PLANET_COUNT = -1;

    /**
     * All four background settings start null until assigned.
     */
    public static ShowBackgroundObject option_showStars;
    public static ShowBackgroundObject option_showPlanets;
    public static ShowBackgroundObject option_showAsteroidBelt;
    public static ShowBackgroundObject option_showSpaceDust;

    public static float option_higher_damage_lower_fire_rate_factor = 1;

    public static int GAMELOG_DISPLAY_MAX = 10;

    /**
     * atan2 gives the direction from source to target in radians, which is converted to degrees in
     * [-180, 180] and then shifted by 270 and wrapped. A target straight above (dy > 0, dx = 0)
     * gives 90 + 270 = 360, which wraps to 0. A target to the right gives 270, one to the left
     * gives 450, which wraps to 90, and one below gives 180. The shift keeps the sum at 90 or
     * more, so % never yields a negative result.
     */
    public static float getAngle(Vector2 source, Vector2 target)
    {

        float a = MathUtils.atan2(target.y - source.y, target.x - source.x);

        float dg = a * 180f / MathUtils.PI;

        return (dg + 270f) % 360f;
    }

    public static float getAngleDiff(float ang1, float ang2)
    {

        // Taking abs first keeps d non-negative, because Java's % keeps the sign of a negative
        // dividend.
        float d = Math.abs(ang1 - ang2) % 360;

        // Folding anything over 180 gives the shorter way round. For 350 and 10, d = 340, which is
        // returned as 20. The result always lies in [0, 180].
        if (d > 180)
        {
            return Math.abs(d - 360f);
        } else
        {
            return d;
        }
    }

    /**
     * Returns true when target lies below current by less than 180 degrees going round the circle.
     * For current 100 and target 50, t = 50, so true. For current 10 and target 350, t = -340,
     * negative with magnitude over 180, so true. For current 50 and target 100, t = -50, so false.
     * Equal angles give true, and a difference of exactly 180 either way gives false. Inputs are
     * assumed to lie in [0, 360).
     */
    public static boolean angleClockwise(float current, float target)
    {

        float t = current - target;

        boolean is_negative = (t < 0);

        float abs_t = Math.abs(t);

        return (is_negative && abs_t > 180) || (!is_negative && abs_t < 180);
    }

    public static boolean angleNearAngle(float angle, float centerAngle, float diff)
    {

        // Adding 360 first keeps centerAngle - diff positive while diff is below centerAngle +
        // 360, since % would keep a negative value negative. For center 5 and diff 10, 365 gives
        // start 355 and end 15, which angleWithRange treats as a range wrapping through 0.
        centerAngle = centerAngle + 360;
        float start_diff = (centerAngle - diff) % 360;
        float end_diff = (centerAngle + diff) % 360;

        return angleWithRange(angle, start_diff, end_diff);
    }

    /**
     * Tests whether (x2, y2) lies in an axis-aligned box centred on (x1, y1), with inclusive
     * edges. width / 2 and height / 2 are integer divisions, so an odd width of 5 gives a
     * half-width of 2 and the box spans x1-2 to x1+2, 4 units rather than 5.
     */
    public static boolean withinRectangle(int x1, int y1, float x2, float y2, int width, int height)
    {
        boolean withinRectangle = false;

        if (y2 >= y1 - height / 2 && y2 <= y1 + height / 2)
        {
            if (x2 >= x1 - width / 2 && x2 <= x1 + width / 2)
            {
                withinRectangle = true;
            }
        }

        return withinRectangle;
    }

    /**
     * The same box grown by pad on every side. Width 10 with pad 3 accepts x2 from x1-8 to x1+8.
     */
    public static boolean withinRectangle(int x1, int y1, float x2, float y2, int width, int height, int pad)
    {
        boolean withinRectangle = false;

        if (y2 >= y1 - height / 2 - pad && y2 <= y1 + height / 2 + pad)
        {
            if (x2 >= x1 - width / 2 - pad && x2 <= x1 + width / 2 + pad)
            {
                withinRectangle = true;
            }
        }

        return withinRectangle;
    }

    /**
     * Divides each 0–255 channel by 255 in float arithmetic, so 255 maps to 1.0 and 128 to about
     * 0.502.
     */
    public static Color toRGB(int red, int green, int blue, int alpha)
    {
        return new Color((float) red / 255, (float) green / 255, (float) blue / 255,
                (float) alpha / 255);
    }

    /**
     * Adding 360 before wrapping keeps the result in [0, 360) whenever angle + add is at least
     * -360. 350 + 20 gives 730 % 360 = 10, and 10 + (-30) gives 340.
     */
    public static float angleAdd(float angle, float add)
    {
        return (angle + 360f + add) % 360f;
    }

    /**
     * Inclusive test that treats a range with end below start as wrapping through 0. For start 355
     * and end 15, end becomes 375 and an angle of 5 becomes 365, which passes. Only angles below
     * start are shifted, so an angle of 200 becomes 560 and fails the end check.
     */
    public static boolean angleWithRange(float local_angle, float start_angle, float end_angle)
    {
        if (end_angle < start_angle)
        {
            end_angle = end_angle + 360;
            if (local_angle < start_angle)
                local_angle = local_angle + 360;
        }

        return (local_angle <= end_angle && local_angle >= start_angle);
    }

    /**
     * Both bounds are inclusive. If min is greater than max, no value passes.
     */
    public static boolean floatWithinRange(float value, float min, float max)
    {
        return value <= max && value >= min;
    }

    /**
     * Both fields start null until another class assigns them.
     */
    public static StatsIO staticStatsIO;
    public static Stats staticStats;
}
