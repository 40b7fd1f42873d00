/*
 * Copies the default SharedPreferences into static fields of Constants, which both hosting
 * services call before starting the game, and the live wallpaper also calls on each change. The
 * debug drawing flags are read in every build. Lite builds then force the fighter and bomber caps
 * to zero and return, so the other options keep whatever Constants already holds. Full builds read
 * the rest, parsing list values stored as strings, and derive the mode flags from simMode.
 */
package com.cyraRix.pixelFleetLWP;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyrarix.pixelfleet.Constants;

public class PreferenceSetter {
    public static void setPreferences(Context c, boolean isLite) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);

        Constants.DEBUG_DRAW_HITBOXES = sp.getBoolean("showHitboxes", false);
        Constants.DEBUG_DRAW_ALL_HP_BARS = sp.getBoolean("showHPBars", false);
        Constants.DEBUG_DRAW_SHIP_MOVEMENT = sp.getBoolean("showShipMovement", false);
        Constants.DEBUG_DRAW_SHIP_STATE = sp.getBoolean("showShipState", false);
        Constants.DEBUG_DRAW_PROJECTILE_TARGET = sp.getBoolean("showProjectileTargets", false);
        Constants.DEBUG_DRAW_FPS = sp.getBoolean("showFPS", false);

        // In a lite build the stored values for fighters, bombers and all later options are
        // ignored.
        if(isLite){
            Constants.option_maxFighters = 0;
            Constants.option_maxBombers = 0;
            return;
        }

        Constants.option_brightness = sp.getInt("brightness", 100);
        // These counts are stored as strings. A stored value that is not an integer makes parseInt
        // throw NumberFormatException.
        Constants.option_maxCapitalShips = Integer.parseInt(sp.getString("maxShips", "6"));
        Constants.option_maxFighters = Integer.parseInt(sp.getString("maxFighters", "12"));
        Constants.option_maxBombers = Integer.parseInt(sp.getString("maxBombers", "6"));
        Constants.option_showDebris = sp.getBoolean("debris", true);

        Constants.option_asteroidCount = Integer.parseInt(sp.getString("asteroidCount", "30"));
        // valueOf needs the stored text to match an enum constant name exactly, including case.
        // Any other text throws IllegalArgumentException.
        Constants.option_showSpaceDust = Constants.ShowBackgroundObject.valueOf(sp.getString("spaceDust", "Randomly"));
        Constants.option_showStars = Constants.ShowBackgroundObject.valueOf(sp.getString("stars", "Randomly"));
        Constants.option_showPlanets = Constants.ShowBackgroundObject.valueOf(sp.getString("planets", "Randomly"));
        Constants.option_showAsteroidBelt = Constants.ShowBackgroundObject.valueOf(sp.getString("asteroidBelt", "Randomly"));

        Constants.option_showScore = sp.getBoolean("showScore", false);
        Constants.option_scoreOrientation = Constants.TextOrientation.valueOf(sp.getString("scoreOrientation", "Bottom"));
        Constants.option_scoreHorizontalOffset = Float.parseFloat(sp.getString("scoreHorizontalOffset", "0"));
        Constants.option_scoreVerticalOffset = Float.parseFloat(sp.getString("scoreVerticalOffset", "0"));

        Constants.option_spawn_earthCruiser = sp.getBoolean("spawn_earthCruiser", true);
        Constants.option_spawn_earthMissileFrigate = sp.getBoolean("spawn_earthMissileFrigate", true);
        Constants.option_spawn_earthFighter = sp.getBoolean("spawn_earthFighter", true);
        Constants.option_spawn_gliese581Corvette = sp.getBoolean("spawn_gliese581Corvette", true);
        Constants.option_spawn_gliese581Dreadnaught = sp.getBoolean("spawn_gliese581Dreadnaught", true);
        // The key is spawn_glieseFighter, not spawn_gliese581Fighter. The eridani fighter and both
        // bomber keys below are shortened in the same way.
        Constants.option_spawn_gliese581Fighter = sp.getBoolean("spawn_glieseFighter", true);
        Constants.option_spawn_epsilonEridaniGunboat = sp.getBoolean("spawn_epsilonEridaniGunboat", true);
        Constants.option_spawn_epsilonEridaniDestroyer = sp.getBoolean("spawn_epsilonEridaniDestroyer", true);
        Constants.option_spawn_epsilonEridaniFighter = sp.getBoolean("spawn_eridaniFighter", true);

        Constants.option_doubleTapDestroy = sp.getBoolean("doubleTap", true);
        Constants.option_slowTimeWhenShipsExploding = sp.getBoolean("slowTimeWhenShipsExploding", true);
        Constants.option_spawn_earthBomber = sp.getBoolean("spawn_earthBomber", true);
        Constants.option_spawn_gliese581Bomber = sp.getBoolean("spawn_glieseBomber", true);
        Constants.option_spawn_epsilonEridaniBomber = sp.getBoolean("spawn_eridaniBomber", true);
        Constants.option_auto_balanced_spawning = sp.getBoolean("autoBalance", true);
        // noships is cleared on every call, so leaving an unknown mode for a known one turns ships
        // back on.
        Constants.option_noships = false;
        // The mode defaults to "Survival". For example, "Galactic War" gives no free-for-all, no
        // friendly fire and continuous spawning.
        String s = sp.getString("simMode", "Survival");
        if(s.equals("Free for All")){
            Constants.option_freeForAll = true;
            Constants.friendlyFire = true;
            Constants.option_continuouSpawning = true;
        }
        else if(s.equals("Survival")){
            Constants.option_freeForAll = false;
            Constants.friendlyFire = false;
            Constants.option_continuouSpawning = false;
        }
        else if(s.equals("Galactic War")){
            Constants.option_freeForAll = false;
            Constants.friendlyFire = false;
            Constants.option_continuouSpawning = true;
        }
        else{
            // Any other mode string only sets noships. freeForAll, friendlyFire and continuous
            // spawning keep their previous values.
            Constants.option_noships = true;
        }

    }
}
