/*
 * Hosts the PixelFleet game as a live wallpaper service and keeps it in step with the user's
 * settings. onCreateApplication installs the crash logger, turns on touch events, registers for
 * preference changes, creates the game through MyLiveWallpaperListener, copies preferences into
 * Constants and starts the backend. Each later preference change reloads every setting, and keys
 * that change the simulation's contents also set restartScheduled on the running instances.
 */
package com.cyraRix.pixelFleetLWP;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.cyrarix.pixelfleet.PixelFleet;

public class LiveWallpaper extends AndroidLiveWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener{

    PixelFleet lwp;
    PixelFleet preview;

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, BuildConfig.VERSION_NAME));

        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.getTouchEventsForLiveWallpaper = true;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The service itself is the listener, so it stays referenced for as long as the service
        // lives.
        sp.registerOnSharedPreferenceChangeListener(this);

        lwp = new MyLiveWallpaperListener(true, false, isLite());

        PreferenceSetter.setPreferences(getApplicationContext(), isLite());

        initialize(lwp, config);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every change reloads all settings, so a display-only key such as showFPS takes effect
        // without a restart.
        PreferenceSetter.setPreferences(getApplicationContext(), isLite());

        // options that need the simulation to be rebuilt
        if(key.equals("maxShips")
                ||key.equals("maxFighters")
                ||key.equals("maxBombers")
                ||key.equals("simMode")
                ||key.equals("asteroidCount")
                ||key.equals("debris")
                ||key.equals("spaceDust")
                ||key.equals("planets")
                ||key.equals("stars")
                ||key.equals("asteroidBelt")
                ||key.equals("score")
                ||key.startsWith("spawn_"))
        {
            // The restart is only flagged, not performed here. Any key starting with "spawn_",
            // such as spawn_earthFighter, also triggers it.
            if(preview != null) preview.g.restartScheduled = true;
            if(lwp != null) lwp.g.restartScheduled = true;
        }
    }

    public boolean isLite(){
        return getPackageName().toLowerCase().contains("lite");
    }

    public class MyLiveWallpaperListener extends PixelFleet implements AndroidWallpaperListener {
        public MyLiveWallpaperListener(boolean liveWallpaper, boolean preview, boolean isLite){
            super(liveWallpaper, preview, isLite);
        }

        @Override
        public void previewStateChange (boolean isPreview)
        {
            // this.preview is the field inherited from PixelFleet, not the service's preview field
            // of the same name.
            this.preview = isPreview;
            Gdx.app.log ("PixelFleet", "preview state changed");
        }

        @Override
        public void offsetChange (float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
        {
            Gdx.app.log ("PixelFleet", "offset changed: " + xOffset + ", " + yOffset);
            // Only the horizontal offset reaches the game. The vertical offset and the step values
            // are ignored.
            offsetChange(xOffset);
        }

        @Override
        public void iconDropped (int x, int y) {
        }
    }
}
