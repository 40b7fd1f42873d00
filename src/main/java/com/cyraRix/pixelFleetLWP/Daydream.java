/*
 * Runs the shared PixelFleet game as an Android daydream. When the view is attached it installs
 * the crash logger, builds the game, copies stored preferences into the shared Constants, and only
 * then hands the game to the libGDX backend through initialize.
 */
package com.cyraRix.pixelFleetLWP;

import android.annotation.TargetApi;
import android.os.Build;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidDaydream;
import com.cyrarix.pixelfleet.PixelFleet;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class Daydream extends AndroidDaydream {
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, BuildConfig.VERSION_NAME));

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        PixelFleet fleet = new PixelFleet(true, false, isLite());
        PreferenceSetter.setPreferences(getApplicationContext(), isLite());
        initialize(fleet, cfg);
    }

    public boolean isLite(){
        // The lite build is detected from the package name, ignoring case; for example an id
        // ending in ".lite" gives true.
        return getPackageName().toLowerCase().contains("lite");
    }
}
