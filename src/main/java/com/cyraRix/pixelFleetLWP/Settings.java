/*
 * Runs the wallpaper's settings screen: onCreate loads the preference XML, looks up each entry by
 * key and registers this activity as its click, change and shared-preference listener, then
 * getPreferenceValues fills the summaries and dialog messages from the stored values. Clicks are
 * dispatched by key in onPreferenceClick to dialogs, store pages, email and the stats screen,
 * while typed numbers pass range checks in onPreferenceChange before they are saved. While the
 * activity is not paused, each stored change reaches onSharedPreferenceChanged, which refreshes
 * the summaries and, for the transparency switch, restarts the activity so setTransparent can pick
 * the theme before the window exists. Lite builds, detected from the package name, get a reduced
 * and partly disabled screen.
 */
package com.cyraRix.pixelFleetLWP;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.hlidskialf.android.preference.SeekBarPreference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Acts as its own listener for three roles, so every handler below must first tell preferences
 * apart by key before doing anything.
 */
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, OnPreferenceClickListener, OnPreferenceChangeListener {
    /**
     * Default shared preferences of the app, read by getPreferenceValues and cleared by the reset
     * dialog.
     */
    SharedPreferences sharedPref;
    PreferenceScreen graphics, debugOptions, general;
    Preference credits, changeLog, faq, twitter, rate, moreApps, feedback, stats, reset, fpsLog, upgrade, version;
    EditTextPreference maxShips, maxFighters, maxBombers, asteroidCount, scoreHorizontalOffset, scoreVerticalOffset;
    SeekBarPreference brightness;
    String versionName = "", versionDate = "";
    /**
     * Counts taps on the version entry and starts from the stored "debugMode" value, so once 10
     * has been saved the debug section stays visible and further taps are ignored.
     */
    int debugMode = 0;
    Boolean lite = false;

    ListPreference simMode, stars, planets, asteroidBelt, spaceDust, scoreOrientation;
    CheckBoxPreference transparent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because a theme set after the window is created no
        // longer changes its background.
        setTransparent();
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        setTitle(R.string.app_name);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Called before versionName is filled in below, but the send button reads the field only
        // when tapped, by which time onCreate has set it.
        sendCrashReport(sharedPref);

        // Registered here and again in onResume, while onPause removes it, so summary refreshes
        // only happen while the screen is not paused.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Formats BuildConfig.BUILD_TIME with the locale's default date and time styles; if
            // the package lookup fails, both strings stay empty and the entry reads just "Version
            // ".
            versionDate = SimpleDateFormat.getDateInstance().format(BuildConfig.BUILD_TIME) + " " + SimpleDateFormat.getTimeInstance().format(BuildConfig.BUILD_TIME);
        } catch (PackageManager.NameNotFoundException e) { }

        version = findPreference("version");
        version.setTitle("Version " + versionName);
        version.setSummary("Built " + versionDate);
        version.setOnPreferenceClickListener(this);

        brightness = (SeekBarPreference) findPreference("brightness");
        debugMode = sharedPref.getInt("debugMode", 0);
        debugOptions = (PreferenceScreen) findPreference("debugOptions");
        // Hides the debug section until ten version taps have been stored; the removed screen
        // stays referenced in debugOptions so onPreferenceClick can add the same object back
        // later.
        if (debugMode < 10 && debugOptions != null) getPreferenceScreen().removePreference(debugOptions);
        else {
            fpsLog = findPreference("fpsLog");
            fpsLog.setOnPreferenceClickListener(this);
        }

        credits = findPreference("credits");
        credits.setOnPreferenceClickListener(this);

        reset = findPreference("reset");
        reset.setOnPreferenceClickListener(this);

        maxShips = (EditTextPreference) findPreference("maxShips");
        maxShips.setOnPreferenceChangeListener(this);
        maxFighters = (EditTextPreference) findPreference("maxFighters");
        maxFighters.setOnPreferenceChangeListener(this);
        maxBombers = (EditTextPreference) findPreference("maxBombers");
        maxBombers.setOnPreferenceChangeListener(this);
        asteroidCount = (EditTextPreference) findPreference("asteroidCount");
        asteroidCount.setOnPreferenceChangeListener(this);

        simMode = (ListPreference) findPreference("simMode");
        stars = (ListPreference) findPreference("stars");
        spaceDust = (ListPreference) findPreference("spaceDust");
        planets = (ListPreference) findPreference("planets");
        asteroidBelt = (ListPreference) findPreference("asteroidBelt");

        faq = findPreference("faq");
        faq.setOnPreferenceClickListener(this);

        changeLog = findPreference("changeLog");
        // The changelog shown from a lite build describes the full version, so its title says so
        // here and again when the dialog opens.
        if (isLite()) changeLog.setTitle("ChangeLog (Full Version)");
        changeLog.setOnPreferenceClickListener(this);

        feedback = findPreference("feedback");
        feedback.setOnPreferenceClickListener(this);

        twitter = findPreference("twitter");
        twitter.setOnPreferenceClickListener(this);

        rate = findPreference("rate");
        rate.setOnPreferenceClickListener(this);

        moreApps = findPreference("moreApps");
        moreApps.setOnPreferenceClickListener(this);

        scoreOrientation = (ListPreference) findPreference("scoreOrientation");
        scoreHorizontalOffset = (EditTextPreference) findPreference("scoreHorizontalOffset");
        scoreHorizontalOffset.setOnPreferenceChangeListener(this);
        scoreVerticalOffset = (EditTextPreference) findPreference("scoreVerticalOffset");
        scoreVerticalOffset.setOnPreferenceChangeListener(this);

        stats = findPreference("stats");
        stats.setOnPreferenceClickListener(this);

        upgrade = findPreference("upgrade");
        upgrade.setOnPreferenceClickListener(this);

        transparent = (CheckBoxPreference) findPreference("transparent");
        // Drops the transparency checkbox in lite builds, and otherwise when the API level falls
        // outside Honeycomb up to before KitKat, the same range in which setTransparent applies
        // the wallpaper theme.
        if (isLite() || (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && transparent != null) {
            getPreferenceScreen().removePreference(transparent);
        }

        // Runs after every lookup above, since it writes to all of those preference objects.
        getPreferenceValues();

        // Lite builds keep the screen visible but greyed out for stats, reset and three sections;
        // full builds remove the upgrade entry instead.
        if (isLite()) {
            stats.setEnabled(false);
            reset.setEnabled(false);
            findPreference("graphics").setEnabled(false);
            findPreference("general").setEnabled(false);
            findPreference("control").setEnabled(false);
        } else getPreferenceScreen().removePreference(upgrade);
    }

    /**
     * Decides the build flavour from the package name alone, ignoring case, so for example a
     * package ending in "pixelFleetLWPLite" counts as lite.
     */
    public boolean isLite() {
        return getPackageName().toLowerCase().contains("lite");
    }

    /**
     * True only when the active live wallpaper belongs to this package; it stays false in lite
     * builds because setTransparent returns before setting it.
     */
    private boolean pixelFleetSet = false;
    private void setTransparent() {
        if (isLite()) return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        String pressedWallpaperPackage = null;
        // getWallpaperInfo returns null when a static image rather than a live wallpaper is set,
        // hence the check before reading the package name.
        if (WallpaperManager.getInstance(this).getWallpaperInfo() != null)
            pressedWallpaperPackage = WallpaperManager.getInstance(this).getWallpaperInfo().getPackageName();
        if (pressedWallpaperPackage != null) pixelFleetSet = pressedWallpaperPackage.equals(getPackageName());

        // The switch defaults to on, so a fresh install gets the transparent theme whenever the
        // other conditions hold.
        if (!pref.getBoolean("transparent", true)) return;

        // Show the live wallpaper behind the settings only while this wallpaper is the active one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && pixelFleetSet)
            super.setTheme(android.R.style.Theme_Holo_Wallpaper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Rebuilds every summary from storage using the same defaults as the preference definitions,
     * and calls setValue on the list entries so their selected item matches what is stored,
     * including after a reset.
     */
    private void getPreferenceValues() {
        brightness.setSummary(sharedPref.getInt("brightness", 100)+"%");

        maxShips.setSummary(""+sharedPref.getString("maxShips", "6"));
        // The ranges shown in these dialog messages are the ones enforced in onPreferenceChange,
        // so a limit change must be made in both places.
        maxShips.setDialogMessage("The maximum number of ships that can be displayed on screen at once.\n\nValid range: 0-20\n");
        maxFighters.setSummary(""+sharedPref.getString("maxFighters", "15"));
        maxFighters.setDialogMessage("The maximum number of fighters that can be displayed on screen at once.\n\nValid range: 0-30\n");
        maxBombers.setSummary(""+sharedPref.getString("maxBombers", "6"));
        maxBombers.setDialogMessage("The maximum number of bombers that can be displayed on screen at once.\n\nValid range: 0-20\n");
        asteroidCount.setSummary(""+sharedPref.getString("asteroidCount", "30"));
        asteroidCount.setDialogMessage("The number of asteroids that spawn at beginning of a simulation.\n\nValid range: 0-200\n");
        simMode.setSummary(""+sharedPref.getString("simMode", "Survival"));
        simMode.setValue(sharedPref.getString("simMode", "Survival"));
        stars.setSummary(""+sharedPref.getString("stars", "Randomly"));
        stars.setValue(""+sharedPref.getString("stars", "Randomly"));
        spaceDust.setSummary(""+sharedPref.getString("spaceDust", "Randomly"));
        spaceDust.setValue(""+sharedPref.getString("spaceDust", "Randomly"));
        planets.setSummary(""+sharedPref.getString("planets", "Randomly"));
        planets.setValue(""+sharedPref.getString("planets", "Randomly"));
        asteroidBelt.setSummary(""+sharedPref.getString("asteroidBelt", "Randomly"));
        asteroidBelt.setValue(""+sharedPref.getString("asteroidBelt", "Randomly"));

        scoreOrientation.setSummary(""+ sharedPref.getString("scoreOrientation", "Bottom"));
        scoreOrientation.setValue(""+ sharedPref.getString("scoreOrientation", "Bottom"));
        // Hiding the score turns off its position and offset entries as well; as this runs on
        // every preference change, toggling "showScore" updates them at once.
        boolean enableScoreOptions = sharedPref.getBoolean("showScore", true);
        scoreOrientation.setEnabled(enableScoreOptions);
        scoreHorizontalOffset.setSummary(""+sharedPref.getString("scoreHorizontalOffset", "0"));
        scoreHorizontalOffset.setDialogMessage("Valid range: -120 to 120\n");
        scoreHorizontalOffset.setEnabled(enableScoreOptions);
        scoreVerticalOffset.setSummary(""+sharedPref.getString("scoreVerticalOffset", "0"));
        scoreVerticalOffset.setDialogMessage("Valid range: 0 to 240\n");
        scoreVerticalOffset.setEnabled(enableScoreOptions);
    }

    /**
     * Prompts only when "crashHandled" is stored as false; since the default is true, a device
     * where nothing wrote that flag never sees the dialog.
     */
    private void sendCrashReport(SharedPreferences sharedPref) {
        if (sharedPref.getBoolean("crashHandled", true)) return;
        final Context context = this;
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setMessage("Pixel Fleet has experienced a crash since the last time you opened the settings.  " +
                "Would you like to send a crash report?");
        ad.setTitle("Send Crash Report?");
        ad.setPositiveButton("Send", new OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String fileText = "";
                try {
                    // createNewFile makes an empty log if none exists, so the reader below opens
                    // without error and the report is sent with an empty body instead of being
                    // skipped.
                    File file = new File(context.getApplicationContext().getFilesDir(), "PixelFleetCrashLog.txt");
                    file.createNewFile();
                    try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Rebuilds the log line by line, adding a newline after each line,
                            // including the last one.
                            fileText += line + '\n';
                        }
                    }
                } catch (FileNotFoundException e) {
                    // If the log cannot be read, the tap does nothing and no email is composed.
                    return;
                } catch (IOException e) {
                    return;
                }

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // A new task flag is set because the start comes from a dialog callback rather
                // than directly from the activity's own flow.
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Pixel Fleet Crash - "+versionName);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support+crash@lwp-dev.example"});
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Crash log for Pixel Fleet "+versionName+" attached\n\n" + fileText);
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
        });
        ad.setNegativeButton("Cancel", new OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {}
        });
        ad.create();
        ad.show();
        // Marked handled right after the dialog is shown, whichever button is later chosen, so one
        // crash leads to at most one prompt.
        sharedPref.edit().putBoolean("crashHandled", true).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the listener again, so this removal lasts only while paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Switching transparency restarts the activity, because the theme is chosen only in
        // setTransparent before super.onCreate; without a wallpaper of this package active there
        // is no theme to change, so no restart happens.
        if (key.equals("transparent")) {
            if (pixelFleetSet) {
                finish();
                // Finishes first, then starts a fresh copy with clear-top, new-task and
                // no-animation flags, and overridePendingTransition(0, 0) suppresses the
                // transition so the reload looks instant.
                Intent i = new Intent(this, Settings.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        }
        // Refreshes all summaries for any key, not only the one that changed.
        getPreferenceValues();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Context context = this;
        String key = preference.getKey();
        // Example: with a stored value of 0, taps one to nine only count, the tenth shows the
        // toast, restores the section and saves 10, and every later tap exits early at the check
        // above.
        if (key.equals("version")) {
            // Tapping the version entry ten times unlocks the debug options
            debugMode++;
            if (debugMode > 10) return true;
            if (debugMode == 10) {
                Toast.makeText(context, "Debug Mode Enabled!", Toast.LENGTH_SHORT).show();
                getPreferenceScreen().addPreference(debugOptions);
                preference.getSharedPreferences().edit().putInt("debugMode", debugMode).commit();
                fpsLog = findPreference("fpsLog");
                // The fpsLog listener is attached here because onCreate skipped it while the debug
                // section was removed.
                fpsLog.setOnPreferenceClickListener(this);
            }
        } else if (key.equals("credits")) {
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ad.setMessage(R.string.credits);
            ad.setTitle("Credits");
            ad.setPositiveButton("Close", new OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {}
            });
            ad.create();
            // The message view is looked up on the dialog returned by show(), whose content is in
            // place by then.
            AlertDialog dialog = ad.show();
            TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
            // Shrinks the message to three quarters of its size and makes web addresses in the
            // credits text tappable.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getTextSize() * .75f);
            messageView.setGravity(Gravity.CENTER);
            messageView.setAutoLinkMask(Linkify.WEB_URLS);
            messageView.setLinksClickable(true);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (key.equals("faq")) {
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ad.setMessage(R.string.faq);
            ad.setTitle("FAQ");
            ad.setPositiveButton("Close", new OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {}
            });
            ad.create();
            AlertDialog dialog = ad.show();
            TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getTextSize() * .75f);
        } else if (key.equals("stats")) {
            Intent viewFacts = new Intent(this, DisplayStats.class);
            startActivity(viewFacts);
        } else if (key.equals("fpsLog")) {
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ad.setMessage("What do you want to do with the FPS log?");
            ad.setTitle("FPS Log");
            ad.setPositiveButton("Open", new OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The log is looked up in the libGDX local storage folder under a fixed name,
                    // the same path the delete button uses.
                    File file = new File(Gdx.files.getLocalStoragePath(), "fpsLog.csv");
                    if (file.exists()) {
                        Intent show = new Intent(Intent.ACTION_SEND);
                        // Hands the file to other apps through a share chooser with a file URI and
                        // a CSV type; if no app can take it, the failure is only printed.
                        show.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        show.setType("text/csv");
                        Intent chooserIntent = Intent.createChooser(show, "Open File");

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, "FPS Log doesn't exist", Toast.LENGTH_LONG).show();
                    }
                }
            });
            ad.setNeutralButton("Delete", new OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    File file = new File(Gdx.files.getLocalStoragePath(), "fpsLog.csv");
                    // The toast appears only when the delete succeeded, so a missing log gives no
                    // message.
                    if (file.delete()) {
                        Toast.makeText(context, "FPS Log deleted", Toast.LENGTH_LONG).show();
                    }
                }
            });
            ad.setNegativeButton("Cancel", new OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {}
            });
            ad.create();
            ad.show();
        } else if (key.equals("reset")) {
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ad.setMessage("Are you sure you would like to reset all settings to their default?");
            ad.setTitle("Reset");
            ad.setPositiveButton("Yes", new OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Clears every stored key, then restarts the activity in the same way as the
                    // transparency switch so every entry reloads with its default.
                    sharedPref.edit().clear().commit();
                    Toast.makeText(context, "Setting reset!", Toast.LENGTH_LONG).show();
                    finish();
                    Intent i = new Intent(context, Settings.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            });
            ad.setNegativeButton("No", new OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {}
            });
            ad.create();
            ad.show();

        } else if (key.equals("changeLog")) {
            AlertDialog.Builder ad = new AlertDialog.Builder(context);

            String title = "ChangeLog";
            // Matches the title set on the entry in onCreate for lite builds.
            if (isLite()) title = "ChangeLog (Full Version)";

            ad.setMessage(getText(R.string.changelog));
            ad.setTitle(title);
            ad.setPositiveButton("Close", new OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {}
            });
            ad.create();
            AlertDialog dialog = ad.show();
            TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getTextSize() * .75f);
        } else if (key.equals("twitter")) {
            // Opens the developer's social profile page in whatever app handles web links.
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
            twitterIntent.setData(Uri.parse("http://twitter.com/lwp_developer"));
            startActivity(twitterIntent);
        } else if (key.equals("rate")) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            // Opens this app's own store page, so the link follows the package name of the lite or
            // full build.
            rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
            try {
                // Without a store app the launch failure is only logged.
                startActivity(rateIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else if (key.equals("moreApps")) {
            Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
            // Searches the store for the publisher's other apps; without a store app the failure
            // is only printed.
            moreAppsIntent.setData(Uri.parse("market://search?q=pub:LwpDeveloper"));
            try {
                startActivity(moreAppsIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else if (key.equals("upgrade")) {
            Intent upgradeIntent = new Intent(Intent.ACTION_VIEW);
            // Points at the full build's fixed package name; this entry exists only in lite
            // builds, because full builds remove it in onCreate.
            upgradeIntent.setData(Uri.parse("market://details?id=com.lwpdev.pixelFleetLWP"));
            try {
                startActivity(upgradeIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else if (key.equals("feedback")) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pixel Fleet - Feedback");
            // Prefills the body with app name, version, Android release and device maker and
            // model, after two blank lines left for the user's own text.
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + getResources().getString(R.string.app_name) + ": " + versionName +
                    "\nAndroid Version: " + android.os.Build.VERSION.RELEASE + "\n" +
                    "Device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@lwp-dev.example"});
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, "Send Email"));
        }

        // Returns false for every key, including handled ones.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            if (preference.getKey().equals("maxShips")) {
                int number = Integer.parseInt(newValue.toString());
                // Example: "25" for maxShips parses fine but is above 20, so a toast is shown and
                // the stored value is kept; "7" passes and its summary is updated at once.
                if (number < 0 || number > 20) {
                    Toast.makeText(this, "Invalid value!", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    maxShips.setSummary("" + number);
                }
            } else if (preference.getKey().equals("maxFighters")) {
                int number = Integer.parseInt(newValue.toString());
                if (number < 0 || number > 30) {
                    Toast.makeText(this, "Invalid value!", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    maxFighters.setSummary("" + number);
                }
            } else if (preference.getKey().equals("maxBombers")) {
                int number = Integer.parseInt(newValue.toString());
                if (number < 0 || number > 20) {
                    Toast.makeText(this, "Invalid value!", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    maxBombers.setSummary("" + number);
                }
            } else if (preference.getKey().equals("asteroidCount")) {
                int number = Integer.parseInt(newValue.toString());
                if (number < 0 || number > 200) {
                    Toast.makeText(this, "Invalid value!", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    asteroidCount.setSummary("" + number);
                }
            } else if (preference.getKey().equals("scoreHorizontalOffset")) {
                int number = Integer.parseInt(newValue.toString());
                // The only entry that accepts negative numbers, moving the score up to 120 either
                // way from its base position.
                if (number < -120 || number > 120) {
                    Toast.makeText(this, "Invalid value!", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    scoreHorizontalOffset.setSummary("" + number);
                }
            } else if (preference.getKey().equals("scoreVerticalOffset")) {
                int number = Integer.parseInt(newValue.toString());
                if (number < 0 || number > 240) {
                    Toast.makeText(this, "Invalid value!", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    scoreVerticalOffset.setSummary("" + number);
                }
            } else {
                // Only the six numeric entries register this listener in onCreate, so any other
                // key ends here and its change is rejected.
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(this, "Invalid value!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
