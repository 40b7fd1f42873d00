package com.cyraRix.pixelFleetLWP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Settings start() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    private static void click(Settings settings, String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
    }

    private static Intent clickAndGetIntent(Settings settings, String key) {
        click(settings, key);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void opensTitledWithVersionAndGreysOutFullOnlyEntries() {
        Settings settings = start();

        assertEquals(settings.getString(R.string.app_name), settings.getTitle().toString());
        assertEquals("Version 1.3.1-lite", settings.findPreference("version").getTitle().toString());
        for (String key : new String[]{"graphics", "general", "control", "stats", "reset"})
            assertFalse(key, settings.findPreference(key).isEnabled());
        assertNotNull(settings.findPreference("upgrade"));
        assertNull(settings.findPreference("debugOptions"));
    }

    @Test
    public void creditsFaqAndChangeLogShowTheirText() {
        Settings settings = start();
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
    public void tenTapsOnVersionUnlockDebugOptionsForTheNextStart() {
        Settings settings = start();
        for (int i = 0; i < 9; i++) click(settings, "version");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(settings.findPreference("debugOptions"));

        click(settings, "version");
        assertEquals("Debug Mode Enabled!", ShadowToast.getTextOfLatestToast());
        assertNotNull(settings.findPreference("debugOptions"));
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(settings).getInt("debugMode", 0));
        assertNotNull(start().findPreference("debugOptions"));
    }

    @Test
    public void nineTapsAreForgottenOnTheNextStart() {
        Settings settings = start();
        for (int i = 0; i < 9; i++) click(settings, "version");
        Settings next = start();
        click(next, "version");
        assertNull(next.findPreference("debugOptions"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
