/*
 * Checks the crash path from end to end. An uncaught exception on a fresh thread, after a
 * non-preview wallpaper start, must write a crash log to the service's files directory and leave
 * the crashHandled preference false. The next Settings start must then offer that log by a dialog
 * whose positive button mails it. A later Settings start must show no dialog.
 */
package com.cyraRix.pixelFleetLWP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyraRix.host.WallpaperHost;
import com.cyrarix.pixelfleet.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    @SuppressWarnings("removal")
    public void crashIsLoggedThenOfferedAndMailedOnceOnTheNextSettingsStart() throws Exception {
        // Clears the static stats objects, so none left by an earlier test in the same JVM carry
        // into this wallpaper start.
        Constants.staticStats = null;
        Constants.staticStatsIO = null;
        // Saved before the wallpaper start installs its crash handler as the default, and put back
        // in the finally block so later tests never run that handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        WallpaperHost host = WallpaperHost.start(LiveWallpaper.class, false);
        // Only the handler's effects on files and preferences are checked, so no frames need to
        // keep drawing.
        host.stop();
        // The handler ends the process with System.exit(1); the test keeps its JVM alive.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allows every other action, so exiting is the only thing this manager refuses.
            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("wallpaper crashed");
            });
            crashing.start();
            // The uncaught handler runs on the crashing thread before it dies, so join returns
            // only after the log and preference are written.
            crashing.join();
        } finally {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        String log = new String(Files.readAllBytes(new File(host.service.getFilesDir(), "PixelFleetCrashLog.txt").toPath()));
        assertTrue(log.startsWith("TimeStamp: "));
        assertTrue(log.contains("Version: 1.3.1-lite\n\njava.lang.IllegalStateException: wallpaper crashed"));
        // The default is true, so reading false proves the handler stored false rather than
        // leaving the key absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.service).getBoolean("crashHandled", true));

        // setup runs create, start and resume, and the start sees the unhandled crash and shows
        // the dialog.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send Crash Report?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the click posted, so the mail activity it starts is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is a chooser, and the mail itself rides in its EXTRA_INTENT.
        Intent email = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Crash log for Pixel Fleet 1.3.1-lite attached\n\n" + log, email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Pixel Fleet Crash - 1.3.1-lite", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Clearing the remembered dialog makes the null below prove the second start showed none,
        // so the report is offered once.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(Settings.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
