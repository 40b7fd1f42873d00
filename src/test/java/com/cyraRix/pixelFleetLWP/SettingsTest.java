/*
 * Drives the Settings preference screen of the lite build through Robolectric. It checks the title
 * and version, the disabled full-only entries, the text dialogs and the intents of the links. It
 * also checks that summaries still follow changes after a pause, that ten taps on version unlock
 * debug options across starts, and that the FPS log dialog shares and deletes the log. The fpsLog
 * test writes that log by a running wallpaper.
 */
package com.cyraRix.pixelFleetLWP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.cyraRix.host.WallpaperHost;
import com.cyrarix.pixelfleet.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Settings start() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * performClick with the screen runs the preference's click handling as a tap on it would.
     */
    private static void click(Settings settings, String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
    }

    /**
     * Opens the FPS log dialog and clicks the given button, then idles the main looper so any
     * activity or toast the button posts is recorded.
     */
    private static void clickFpsLogButton(Settings settings, int button) {
        click(settings, "fpsLog");
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent clickAndGetIntent(Settings settings, String key) {
        click(settings, key);
        // Robolectric keeps a queue of started intents; this takes the oldest one not yet read, or
        // null when nothing was started.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void opensTitledWithVersionAndGreysOutFullOnlyEntries() {
        Settings settings = start();

        assertEquals(settings.getString(R.string.app_name), settings.getTitle().toString());
        assertEquals("Version 1.3.1-lite", settings.findPreference("version").getTitle().toString());
        // The key is the assertion message, so a failure names the entry that was left enabled.
        for (String key : new String[]{"graphics", "general", "control", "stats", "reset"})
            assertFalse(key, settings.findPreference(key).isEnabled());
        assertNotNull(settings.findPreference("upgrade"));
        // Debug options stay hidden until version has been tapped ten times.
        assertNull(settings.findPreference("debugOptions"));
    }

    @Test
    public void creditsFaqAndChangeLogShowTheirText() {
        Settings settings = start();
        // Parallel arrays: index i pairs a key and its dialog title with the string resource of
        // its message.
        String[][] entries = {{"credits", "Credits"}, {"faq", "FAQ"}, {"changeLog", "ChangeLog (Full Version)"}};
        int[] texts = {R.string.credits, R.string.faq, R.string.changelog};
        for (int i = 0; i < entries.length; i++) {
            click(settings, entries[i][0]);
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(entries[i][1], dialog.getTitle().toString());
            assertEquals(settings.getString(texts[i]), dialog.getMessage().toString());
        }
    }

    @Test
    public void linksStartTheirIntents() {
        Settings settings = start();

        Intent feedback = clickAndGetIntent(settings, "feedback");
        // The feedback mail comes wrapped in a chooser, so the mail intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent email = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@lwp-dev.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("1.3.1-lite"));

        assertEquals("http://twitter.com/lwp_developer", clickAndGetIntent(settings, "twitter").getDataString());
        assertEquals("market://details?id=com.example.pixelFleetLWP.lite", clickAndGetIntent(settings, "rate").getDataString());
        assertEquals("market://search?q=pub:LwpDeveloper", clickAndGetIntent(settings, "moreApps").getDataString());
        assertEquals("market://details?id=com.lwpdev.pixelFleetLWP", clickAndGetIntent(settings, "upgrade").getDataString());
    }

    @Test
    public void storeLinksOnAPhoneWithoutAStoreLeaveTheScreenOpen() {
        Settings settings = start();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
        // activity resolves, so these clicks pass only when Settings handles that failure and
        // stays open.
        shadowOf(settings.getApplication()).checkActivities(true);
        for (String key : new String[]{"rate", "moreApps", "upgrade"}) click(settings, key);
        assertFalse(settings.isFinishing());
    }

    @Test
    public void summariesFollowChangesAfterTheScreenIsPausedAndResumed() {
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        // The pause and resume cycle checks that the summary listener still works after a resume,
        // not only after the first start.
        controller.pause().resume();
        // commit notifies preference listeners before it returns, so the summary can be read at
        // once.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putString("maxShips", "9").commit();
        assertEquals("9", controller.get().findPreference("maxShips").getSummary().toString());
    }

    @Test
    public void tenTapsOnVersionUnlockDebugOptionsForTheNextStart() {
        Settings settings = start();
        // Nine taps must give no toast and no debug options; the tenth, below, unlocks them.
        for (int i = 0; i < 9; i++) click(settings, "version");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(settings.findPreference("debugOptions"));

        click(settings, "version");
        assertEquals("Debug Mode Enabled!", ShadowToast.getTextOfLatestToast());
        assertNotNull(settings.findPreference("debugOptions"));
        // The tap count is stored as debugMode, and 10 is the value that unlocks debug options on
        // later starts.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(settings).getInt("debugMode", 0));
        assertNotNull(start().findPreference("debugOptions"));
    }

    @Test
    public void nineTapsAreForgottenOnTheNextStart() {
        Settings settings = start();
        for (int i = 0; i < 9; i++) click(settings, "version");
        Settings next = start();
        // One more tap on a new start must not unlock anything, so the nine taps of the earlier
        // start do not carry over to it.
        click(next, "version");
        assertNull(next.findPreference("debugOptions"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fpsLogOpensOnceARestartWroteItAndDeleteRemovesIt() {
        Constants.staticStats = null;
        Constants.staticStatsIO = null;
        // A preview wallpaper supplies the running battle that writes the FPS log.
        WallpaperHost host = WallpaperHost.start(LiveWallpaper.class, true);
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host.service);
            // Set before Settings starts, so the debug entries, fpsLog among them, are present on
            // its screen.
            preferences.edit().putInt("debugMode", 10).commit();
            Settings settings = start();
            File log = new File(Gdx.files.getLocalStoragePath(), "fpsLog.csv");

            // A new simulation mode restarts the battle, and the test waits for that restart to
            // write the log.
            preferences.edit().putString("simMode", "Galactic War").commit();
            assertTrue(host.frames.await(log::exists, 10));
            clickFpsLogButton(settings, DialogInterface.BUTTON_POSITIVE);
            Intent chooser = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The log is shared as CSV through a chooser.
            assertEquals("text/csv", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

            // The neutral button deletes the log, so a later positive click finds no file and
            // shows a toast instead.
            clickFpsLogButton(settings, DialogInterface.BUTTON_NEUTRAL);
            assertFalse(log.exists());
            clickFpsLogButton(settings, DialogInterface.BUTTON_POSITIVE);
            assertEquals("FPS Log doesn't exist", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped even when an assertion fails, so the frame thread stops drawing before the
            // next test.
            host.stop();
        }
    }
}
