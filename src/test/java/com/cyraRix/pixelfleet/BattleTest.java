/*
 * Runs the real battle through a Robolectric wallpaper or dream host and inspects it between
 * frames. The tests read and change game state only by the frame thread's ask and await, which run
 * code between two frames on the GL thread. They check shots, deaths, saved stats, ship limits,
 * textures, ion damage during explosions, page scrolling, preview and double taps. They also check
 * that settings reach a running wallpaper and that a restart or an ended dream saves the stats.
 */
package com.cyrarix.pixelfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.cyraRix.host.DreamHost;
import com.cyraRix.host.WallpaperHost;
import com.cyraRix.pixelFleetLWP.Daydream;
import com.cyraRix.pixelFleetLWP.LiveWallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {
    /**
     * Each test sets the host it starts, and stopHost finishes whichever one is non-null.
     */
    private WallpaperHost host;
    private DreamHost dream;

    @Before
    public void freshStats() {
        // Static stats would otherwise carry shot and death counts from one test into the next.
        Constants.staticStats = null;
        Constants.staticStatsIO = null;
    }

    @After
    public void stopHost() {
        if (host != null) host.stop();
        if (dream != null) dream.stop();
    }

    private static PixelFleet fleet() {
        return (PixelFleet) Gdx.app.getApplicationListener();
    }

    /** Waits, at most the given seconds, for an ACTIVE ship in the running battle. */
    private Ship activeShip(int seconds) {
        // A one-element array lets the lambda hand back the ship it found; when several are
        // ACTIVE, the last one in the list wins.
        Ship[] active = new Ship[1];
        assertTrue(host.frames.await(() -> {
            for (Ship ship : fleet().g.ships)
                if (ship.state == Constants.ShipState.ACTIVE) active[0] = ship;
            return active[0] != null;
        }, seconds));
        return active[0];
    }

    private static Stats savedStats() {
        // Reads whatever stats file the app has written to its files directory, so a non-null
        // result shows a save happened.
        return new StatsIO(RuntimeEnvironment.getApplication().getFilesDir().toString()).load();
    }

    @Test
    public void battleFiresShotsDestroysAShipAndSavesItsStats() {
        host = WallpaperHost.start(LiveWallpaper.class, false);

        assertTrue(host.frames.await(() -> {
            // These assertions run on the frame thread at each poll; a failure completes the
            // answer exceptionally, and ask rethrows it as IllegalStateException, failing the
            // test.
            for (Ship ship : fleet().g.ships) assertTrue(ship.shipType == Constants.ShipType.CRUISER);
            assertTrue(fleet().g.ships.size() <= 6);
            return Constants.staticStats.getTotalShotsFired() > 0 && Constants.staticStats.getTotalDeaths() > 0;
        }, 120));
        assertTrue(Constants.staticStats.systemsVisited >= 1);
        // Read by reflection, the loaded texture's height must equal the constant exactly, with a
        // delta of 0.
        Texture corvette = ReflectionHelpers.getField(fleet(), "gliese_581_corvette_texture");
        assertEquals(corvette.getHeight(), Constants.HEIGHT_GLIESE_581_CORVETTE, 0);

        // Ion shots that drain a ship's ion pool while it blows up leave it exploding.
        Ship ship = activeShip(30);
        // The whole sequence runs between two frames, so the game cannot move or remove the ship
        // while it is being hit.
        host.frames.ask(() -> {
            ship.explode();
            // Keeps landing ion projectiles on the first hit circle until the ion pool reaches 0,
            // and each hitHull must report a hit.
            while (ship.ionDamage > 0)
                assertTrue(ship.hitHull(new Projectile(fleet().g, Constants.ProjectileType.ION_CANNON, 1,
                        ship.hitCircles[0].x, ship.hitCircles[0].y, 0, 0, 0, 0, ship, null, null)));
            assertEquals(Constants.ShipState.EXPLODING, ship.state);
            return null;
        });

        // pause hides the wallpaper and stops the frames, and the stats must be saved by then.
        host.pause();
        assertNotNull(savedStats());
    }

    @Test
    public void pageScrollPreviewFlagAndDoubleTapReachTheBattle() {
        host = WallpaperHost.start(LiveWallpaper.class, true);
        assertTrue(host.frames.await(() -> fleet().preview, 10));

        OrthographicCamera camera = ReflectionHelpers.getField(fleet(), "actionCamera");
        host.scrollTo(1f);
        // Scrolling to the last page must move the camera's x past the middle of the sector.
        assertTrue(host.frames.await(() -> camera.position.x > fleet().g.SECTOR_WIDTH / 2f, 10));

        Ship target = activeShip(60);
        // Projected on the frame thread, where the camera is current, giving screen coordinates
        // with y counted from the bottom.
        Vector3 screen = host.frames.ask(() -> camera.project(new Vector3(target.position, 0)));
        // Touch coordinates count y from the top, so the projected y is flipped against the screen
        // height.
        host.doubleTap(screen.x, host.height - screen.y);
        // Either state passes, since an exploding ship may already have turned DEAD by the next
        // poll.
        assertTrue(host.frames.await(() -> target.state == Constants.ShipState.EXPLODING
                || target.state == Constants.ShipState.DEAD, 5));
    }

    @Test
    public void settingsReachTheRunningWallpaperAndARestartSavesTheBattle() {
        host = WallpaperHost.start(LiveWallpaper.class, false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host.service);
        assertTrue(host.frames.await(() -> Constants.staticStats.getTotalShotsFired() > 0, 60));

        preferences.edit().putBoolean("showFPS", true).commit();
        // The preference listener runs during commit, so the flag is checked with no wait for
        // frames.
        assertTrue(Constants.DEBUG_DRAW_FPS);

        int systems = host.frames.ask(() -> Constants.staticStats.systemsVisited);
        int shaders = host.frames.ask(ShaderProgram::getNumManagedShaderPrograms);
        // Changing the mode restarts the battle in a new system, so systemsVisited must rise by
        // exactly one.
        preferences.edit().putString("simMode", "Free for All").commit();
        assertTrue(host.frames.await(() -> Constants.staticStats.systemsVisited == systems + 1, 10));
        // The restart's new background caches replace the old ones rather than adding to them.
        assertEquals(shaders, (int) host.frames.ask(ShaderProgram::getNumManagedShaderPrograms));
        // The restart must also have written the stats file with the shots fired so far.
        assertTrue(savedStats().getTotalShotsFired() > 0);
    }

    @Test
    public void dreamBattleFiresShotsAndSavesThemWhenTheDreamStops() {
        dream = DreamHost.start(Daydream.class);
        assertTrue(dream.frames.await(() -> Constants.staticStats.getTotalShotsFired() > 0, 60));

        // The frame thread keeps drawing after this call, so the app can pause and save its stats
        // before the file is read.
        dream.stopDreaming();
        assertTrue(savedStats().getTotalShotsFired() > 0);
    }
}
