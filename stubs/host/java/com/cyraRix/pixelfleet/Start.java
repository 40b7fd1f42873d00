/*
 * Starts the wallpaper, the dream or the picker's settings screen through the host, and prints
 * what happens. The wallpaper and dream starts print ship counts per faction and the stats once a
 * second, then print the saved stats file. The settings start prints the preference tree, marking
 * disabled entries.
 */
package com.cyrarix.pixelfleet;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.Gdx;
import com.cyraRix.host.DreamHost;
import com.cyraRix.host.FrameThread;
import com.cyraRix.host.WallpaperHost;
import com.cyraRix.pixelFleetLWP.Daydream;
import com.cyraRix.pixelFleetLWP.LiveWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The starts named in the README, run by the host (Robolectric) as the picker and the dream
 * manager do: mvn -q test -Dtest='Start#wallpaper' [-Dseconds=20], 'Start#daydream',
 * 'Start#settings'. They are not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final int SECONDS = Integer.getInteger("seconds", 20);

    @Test
    public void wallpaper() throws Exception {
        WallpaperHost host = WallpaperHost.start(LiveWallpaper.class, false);
        report(host.frames);
        host.pause();
        printStatsFile();
    }

    @Test
    public void daydream() throws Exception {
        DreamHost host = DreamHost.start(Daydream.class);
        report(host.frames);
        host.stopDreaming();
        host.stop();
        printStatsFile();
    }

    @Test
    public void settings() throws Exception {
        WallpaperHost host = WallpaperHost.start(LiveWallpaper.class, true);
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), 128).get(0);
        String settings = new WallpaperInfo(RuntimeEnvironment.getApplication(), service).getSettingsActivity();
        System.out.println("Picker opens " + settings);
        Activity activity = Robolectric.buildActivity(Class.forName(settings).asSubclass(Activity.class)).setup().get();
        System.out.println("Title: " + activity.getTitle());
        PreferenceGroup screen = ((PreferenceActivity) activity).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) print(screen.getPreference(i), "");
        host.stop();
    }

    private static void report(FrameThread frames) throws InterruptedException {
        for (int i = 1; i <= SECONDS; i++) {
            Thread.sleep(1000);
            int second = i;
            System.out.println(frames.ask(() -> {
                int earth = 0, gliese = 0, eridani = 0;
                GameLogic g = ((PixelFleet) Gdx.app.getApplicationListener()).g;
                for (Ship ship : g.ships) {
                    if (ship.faction == Constants.Faction.EARTH) earth++;
                    else if (ship.faction == Constants.Faction.GLIESE_581) gliese++;
                    else if (ship.faction == Constants.Faction.EPSILON_ERIDANI) eridani++;
                }
                Stats stats = Constants.staticStats;
                return "t=" + second + "s ships earth=" + earth + " gliese581=" + gliese + " epsilonEridani=" + eridani
                        + " projectiles=" + g.projectiles.size() + " shots=" + stats.getTotalShotsFired()
                        + " kills=" + stats.getTotalKills() + " systemsVisited=" + stats.systemsVisited;
            }));
        }
    }

    private static void printStatsFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stats");
        System.out.println("Saved stats file " + file + ":");
        System.out.print(file.exists() ? new String(Files.readAllBytes(file.toPath())) : "(none)\n");
    }

    private static void print(Preference preference, String indent) {
        System.out.println(indent + preference.getTitle() + " | " + preference.getSummary()
                + (preference.isEnabled() ? "" : " | disabled"));
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            for (int i = 0; i < group.getPreferenceCount(); i++) print(group.getPreference(i), indent + "  ");
        }
    }
}
