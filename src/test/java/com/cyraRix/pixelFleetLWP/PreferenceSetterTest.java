/*
 * Checks that setPreferences copies the six debug drawing switches into Constants. It also checks
 * that the lite flag sets the fighter and bomber limits to zero, whatever the stored maxFighters
 * says.
 */
package com.cyraRix.pixelFleetLWP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.cyrarix.pixelfleet.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSetterTest {

    @Test
    public void liteCopiesDebugFlagsAndForcesNoFightersOrBombers() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("showHitboxes", true).putBoolean("showHPBars", true)
                .putBoolean("showShipMovement", true).putBoolean("showShipState", true)
                .putBoolean("showProjectileTargets", true).putBoolean("showFPS", true)
                .putString("maxFighters", "20").commit();
        // Nonzero starting values, so reading 0 afterwards proves setPreferences wrote them.
        Constants.option_maxFighters = 12;
        Constants.option_maxBombers = 6;

        // The flag is true only when the package name contains "lite", and the zero limits
        // asserted below expect this test to run under such a package.
        PreferenceSetter.setPreferences(app, app.getPackageName().toLowerCase().contains("lite"));

        assertTrue(Constants.DEBUG_DRAW_HITBOXES && Constants.DEBUG_DRAW_ALL_HP_BARS
                && Constants.DEBUG_DRAW_SHIP_MOVEMENT && Constants.DEBUG_DRAW_SHIP_STATE
                && Constants.DEBUG_DRAW_PROJECTILE_TARGET && Constants.DEBUG_DRAW_FPS);
        assertEquals(0, Constants.option_maxFighters);
        assertEquals(0, Constants.option_maxBombers);
    }
}
