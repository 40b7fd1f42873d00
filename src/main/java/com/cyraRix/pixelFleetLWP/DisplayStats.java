/*
 * Shows the play statistics held in the shared Constants.staticStats and lets the user reset them.
 * onResume fills the views through setStatsValues, which loads the stats from the app's files
 * directory the first time no StatsIO exists yet. Both menu resets change the shared Stats, save
 * it through a fresh StatsIO, and then call setStatsValues again to redraw.
 */
package com.cyraRix.pixelFleetLWP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.cyrarix.pixelfleet.Constants;
import com.cyrarix.pixelfleet.Stats;
import com.cyrarix.pixelfleet.StatsIO;

public class DisplayStats extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the app_name resource followed by " Stats".
        String app_name = getResources().getString(R.string.app_name);
        setTitle(app_name + " Stats");
        setContentView(R.layout.stats);
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume, not only in onCreate, picks up changes made to the shared
        // Constants.staticStats while this activity was in the background.
        super.onResume();
        setStatsValues();
    }

    /**
     * Copies each counter of the shared Stats into its TextView as text: first the global totals,
     * then ten values for each of the three factions.
     */
    private void setStatsValues(){
        // A blank Stats is created first, so the views still fill with fresh counters when nothing
        // can be loaded.
        if(Constants.staticStats == null) Constants.staticStats = new Stats();

        // The disk load only happens while staticStatsIO is unset; once it is set, later calls
        // show the in-memory object and do not read the file again.
        if(Constants.staticStatsIO == null){
            Constants.staticStatsIO = new StatsIO(getFilesDir().toString());

            // A null result from load keeps the blank Stats created above.
            Stats readStats = Constants.staticStatsIO.load();
            if(readStats != null)
                Constants.staticStats = readStats;
        }

        // The shared reference is read once, so every view below is filled from the same object.
        Stats stats = Constants.staticStats;

        Log.v("Pixel Fleet", "Setting stats to views...");
        if(stats == null)
            return;

        ((TextView)this.findViewById(R.id.systems_visited)).setText(""+stats.systemsVisited);
        ((TextView)this.findViewById(R.id.debris_spawned)).setText(""+stats.debris.projectilesSpawned);
        ((TextView)this.findViewById(R.id.asteroid_hits)).setText(""+stats.asteroid.projectilesHit);

        ((TextView)this.findViewById(R.id.earth_deaths)).setText(""+stats.earth.deaths);
        ((TextView)this.findViewById(R.id.earth_kills)).setText(""+stats.earth.kills);
        ((TextView)this.findViewById(R.id.earth_projectilesHit)).setText(""+stats.earth.projectilesHit);
        ((TextView)this.findViewById(R.id.earth_projectilesMissed)).setText(""+stats.earth.projectilesMissed);
        ((TextView)this.findViewById(R.id.earth_projectilesSpawned)).setText(""+stats.earth.projectilesSpawned);
        ((TextView)this.findViewById(R.id.earth_score)).setText(""+stats.earth.getScore());
        ((TextView)this.findViewById(R.id.earth_shieldCollapse)).setText(""+stats.earth.shieldCollapse);
        ((TextView)this.findViewById(R.id.earth_spawns)).setText(""+stats.earth.spawns);
        ((TextView)this.findViewById(R.id.earth_systemsDestroyed)).setText(""+stats.earth.systemsDestroyed);
        ((TextView)this.findViewById(R.id.earth_warps)).setText(""+stats.earth.warps);

        ((TextView)this.findViewById(R.id.gliese581_deaths)).setText(""+stats.gliese581.deaths);
        ((TextView)this.findViewById(R.id.gliese581_kills)).setText(""+stats.gliese581.kills);
        ((TextView)this.findViewById(R.id.gliese581_projectilesHit)).setText(""+stats.gliese581.projectilesHit);
        ((TextView)this.findViewById(R.id.gliese581_projectilesMissed)).setText(""+stats.gliese581.projectilesMissed);
        ((TextView)this.findViewById(R.id.gliese581_projectilesSpawned)).setText(""+stats.gliese581.projectilesSpawned);
        ((TextView)this.findViewById(R.id.gliese581_score)).setText(""+stats.gliese581.getScore());
        ((TextView)this.findViewById(R.id.gliese581_shieldCollapse)).setText(""+stats.gliese581.shieldCollapse);
        ((TextView)this.findViewById(R.id.gliese581_spawns)).setText(""+stats.gliese581.spawns);
        ((TextView)this.findViewById(R.id.gliese581_systemsDestroyed)).setText(""+stats.gliese581.systemsDestroyed);
        ((TextView)this.findViewById(R.id.gliese581_warps)).setText(""+stats.gliese581.warps);

        ((TextView)this.findViewById(R.id.epsilon_eridani_deaths)).setText(""+stats.epsilonEridani.deaths);
        ((TextView)this.findViewById(R.id.epsilon_eridani_kills)).setText(""+stats.epsilonEridani.kills);
        ((TextView)this.findViewById(R.id.epsilon_eridani_projectilesHit)).setText(""+stats.epsilonEridani.projectilesHit);
        ((TextView)this.findViewById(R.id.epsilon_eridani_projectilesMissed)).setText(""+stats.epsilonEridani.projectilesMissed);
        ((TextView)this.findViewById(R.id.epsilon_eridani_projectilesSpawned)).setText(""+stats.epsilonEridani.projectilesSpawned);
        ((TextView)this.findViewById(R.id.epsilon_eridani_score)).setText(""+stats.epsilonEridani.getScore());
        ((TextView)this.findViewById(R.id.epsilon_eridani_shieldCollapse)).setText(""+stats.epsilonEridani.shieldCollapse);
        ((TextView)this.findViewById(R.id.epsilon_eridani_spawns)).setText(""+stats.epsilonEridani.spawns);
        ((TextView)this.findViewById(R.id.epsilon_eridani_systemsDestroyed)).setText(""+stats.epsilonEridani.systemsDestroyed);
        ((TextView)this.findViewById(R.id.epsilon_eridani_warps)).setText(""+stats.epsilonEridani.warps);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // These titles are the ones onOptionsItemSelected compares against to pick a reset dialog.
        menu.add("Reset Scores");
        menu.add("Reset All Stats");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Full reset: the work happens only after the user confirms with Yes. No does nothing.
        if(item.getTitle() == "Reset All Stats"){
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set dialog message
            alertDialogBuilder.setMessage("Are you sure you would like to reset all stats?");
            alertDialogBuilder.setTitle("Reset")
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // A new Stats replaces the old one, which zeroes every counter. Saving
                            // it right away overwrites the stored file, so the reset survives a
                            // restart.
                            Constants.staticStats = new Stats();
                            // Because staticStatsIO is non-null after this, the setStatsValues
                            // call below skips the disk load and shows the new empty object.
                            Constants.staticStatsIO = new StatsIO(getFilesDir().toString());
                            Constants.staticStatsIO.save(Constants.staticStats);
                            setStatsValues();
                        }
                    })
                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    })
                    .create();
            alertDialogBuilder.show();
        }

        // Score-only reset. Unlike the full reset, it keeps the existing Stats object and only
        // calls scoreClear on each faction.
        if(item.getTitle() == "Reset Scores"){
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set dialog message
            alertDialogBuilder.setMessage("Are you sure you would like to reset scores?");
            alertDialogBuilder.setTitle("Reset")
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // This assumes staticStats is non-null, which setStatsValues
                            // guarantees when it runs in onResume before the menu can be used.
                            Constants.staticStats.earth.scoreClear();
                            Constants.staticStats.epsilonEridani.scoreClear();
                            Constants.staticStats.gliese581.scoreClear();
                            Constants.staticStatsIO = new StatsIO(getFilesDir().toString());
                            Constants.staticStatsIO.save(Constants.staticStats);
                            setStatsValues();
                        }
                    })
                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    })
                    .create();
            alertDialogBuilder.show();
        }
        // Both branches fall through to the superclass result, so the selection is not reported
        // here as consumed.
        return super.onOptionsItemSelected(item);
    }
}
