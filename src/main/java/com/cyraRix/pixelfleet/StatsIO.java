/*
 * Saves a Stats to a text file named "stats" in the path directory, one key=value line per value,
 * and reads it back. save writes systemsVisited and then ten fields for each of earth, gliese581,
 * epsilon_eridani, asteroid and debris; the none record and the spawn shares are not written. load
 * rebuilds a fresh Stats by looking each key up with getStat, and returns null on any failure.
 * save swallows every error.
 */
package com.cyrarix.pixelfleet;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class StatsIO {
    String fileName = "stats";
    String path;
    File file;
    /**
     * Set by save and used by writeStat, so writeStat only works while save holds the writer open.
     */
    FileWriter out;
    Stats stats;


    public StatsIO(String path) {
        this.path = path;
        Gdx.app.log("PixelFleet", "StatsIO Created");
    }

    public void save(Stats stats) {
        Gdx.app.log("PixelFleet", "Saving stats to " + path + "." + fileName);
        this.stats = stats;
        // This local shadows the file field; only load sets the field that getStat reads.
        File file = new File(path, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            out = new FileWriter(file);
            writeStat("systemsVisited", stats.systemsVisited);
            saveFaction(stats.earth, "earth_");
            saveFaction(stats.gliese581, "gliese581_");
            saveFaction(stats.epsilonEridani, "epsilon_eridani_");
            saveFaction(stats.asteroid, "asteroid_");
            saveFaction(stats.debris, "debris_");
            out.flush();
            out.close();
        } catch (Exception e) {}
    }

    /**
     * Writes one "key=value" line. An IOException is dropped for that line only, and the following
     * stats are still attempted.
     */
    private void writeStat(String stat, Object value) {
        try {
            out.append(stat + "=" + value + "\n");
        } catch (IOException e) {
        }
    }

    /**
     * Keys are the prefix plus the field name, for example earth_kills=12. loadFaction must use
     * the same strings; line order does not matter because lookups search the file.
     */
    private void saveFaction(Stats.Faction faction, String token) {
        writeStat(token + "score", faction.getScore());
        writeStat(token + "spawns", faction.spawns);
        writeStat(token + "kills", faction.kills);
        writeStat(token + "deaths", faction.deaths);
        writeStat(token + "projectilesSpawned", faction.projectilesSpawned);
        writeStat(token + "projectilesHit", faction.projectilesHit);
        writeStat(token + "projectilesMissed", faction.projectilesMissed);
        writeStat(token + "systemsDestroyed", faction.systemsDestroyed);
        writeStat(token + "shieldCollapse", faction.shieldCollapse);
        writeStat(token + "warps", faction.warps);
    }

    /**
     * Returns null when the file is absent or any key is missing or unparsable.
     */
    public Stats load() {
        Gdx.app.log("PixelFleet", "Loading stats from " + path + "." + fileName);
        Stats stats = new Stats();
        // Assigning the field is what lets getStat read this file.
        file = new File(path, fileName);
        if (!file.exists()) {
            Gdx.app.log("PixelFleet", "No stats file.");
            return null;
        }
        try {

            // Each getInt rescans the file from its start, so a load makes 51 passes: one key plus
            // ten for each of five factions.
            stats.systemsVisited = getInt("systemsVisited");
            loadFaction(stats.earth, "earth_");
            loadFaction(stats.gliese581, "gliese581_");
            loadFaction(stats.epsilonEridani, "epsilon_eridani_");
            loadFaction(stats.asteroid, "asteroid_");
            loadFaction(stats.debris, "debris_");
            // Spawn shares are not stored, so they are rebuilt from the loaded scores; with no
            // score yet they stay 0, as in a new Stats, since the recompute divides by the total.
            if (stats.getTotalScore() > 0) {
                stats.earth.updateSpawnProbability();
                stats.gliese581.updateSpawnProbability();
                stats.epsilonEridani.updateSpawnProbability();
            }
            return stats;
        } catch (Exception e) {
            return null;
        }
    }

    public void loadFaction(Stats.Faction faction, String token) {
        faction.setScore(getInt(token + "score"));
        faction.spawns = getInt(token + "spawns");
        faction.kills = getInt(token + "kills");
        faction.deaths = getInt(token + "deaths");
        faction.projectilesSpawned = getInt(token + "projectilesSpawned");
        faction.projectilesHit = getInt(token + "projectilesHit");
        faction.projectilesMissed = getInt(token + "projectilesMissed");
        faction.systemsDestroyed = getInt(token + "systemsDestroyed");
        faction.shieldCollapse = getInt(token + "shieldCollapse");
        faction.warps = getInt(token + "warps");
    }

    /**
     * Returns the text after the first '=' on the first line that contains stat + "=", or null
     * when no line matches or reading fails. Because the match uses contains, a key must not
     * appear inside another line's key.
     */
    private String getStat(String stat) {
        try {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String s;
            while ((s = br.readLine()) != null) {
                if (s.contains(stat + "=")) {
                    s = s.substring(s.indexOf('=') + 1);
                    br.close();
                    fr.close();
                    return s;
                }
            }
            br.close();
            fr.close();
        } catch (IOException e) {
        }
        return null;
    }

    private int getInt(String stat) {
        return Integer.parseInt(getStat(stat));
    }

    private String getString(String stat) {
        return getStat(stat);
    }

    private float getFloat(String stat) {
        return Float.parseFloat(getStat(stat));
    }

    private boolean getBoolean(String stat) {
        return Boolean.parseBoolean(getStat(stat));
    }

    /**
     * Logs systemsVisited, earth_score and debris_warps, each read twice. load must already have
     * set the file field. earth_score is stored as an integer, which parseFloat accepts.
     */
    private void testLoad() {
        Gdx.app.log("PixelFleet", "Load stats");
        Gdx.app.log("PixelFleet", getInt("systemsVisited") + "");
        int s = getInt("systemsVisited");
        Gdx.app.log("PixelFleet", s + "");

        Gdx.app.log("PixelFleet", getFloat("earth_score") + "");
        float f = getFloat("earth_score");
        Gdx.app.log("PixelFleet", f + "");

        Gdx.app.log("PixelFleet", getString("debris_warps") + "");
        String s2 = getString("debris_warps");
        Gdx.app.log("PixelFleet", s2 + "");

    }

}
