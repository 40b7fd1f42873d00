/*
 * Keeps lifetime statistics: systems visited plus one counter set per faction. get maps the
 * Constants.Faction enum to its record. The totals and ranks work over the factions array, which
 * holds earth, epsilonEridani, gliese581 and none, so asteroid and debris never enter them. Each
 * scoreIncrement recomputes every spawn share from the scores and then moves chance from the
 * leading faction to the last-placed one.
 */
package com.cyrarix.pixelfleet;

public class Stats {

    public int systemsVisited = 0;
    public Faction earth = new Faction();
    public Faction epsilonEridani = new Faction();
    public Faction gliese581 = new Faction();
    public Faction asteroid = new Faction();
    public Faction debris = new Faction();
    public Faction none = new Faction();
    /**
     * The order matters: loops bounded by length - 1 cover only the first three, while the totals
     * also include none at index 3.
     */
    private Faction[] factions = new Faction[]{earth, epsilonEridani, gliese581, none};

    public Stats() {
    }

    /**
     * NONE and any enum value not listed map to the none record.
     */
    public Faction get(Constants.Faction faction) {
        switch (faction) {
            case EARTH:
                return earth;
            case EPSILON_ERIDANI:
                return epsilonEridani;
            case GLIESE_581:
                return gliese581;
            case ASTEROID:
                return asteroid;
            case DEBRIS:
                return debris;
            default:
                return none;
        }
    }

    /**
     * Each getTotal method sums one field over the factions array, so asteroid and debris counts
     * are left out.
     */
    public int getTotalKills() {
        int total = 0;
        for (int i = 0; i < factions.length; i++) {
            total += factions[i].kills;
        }
        return total;
    }

    public int getTotalDeaths() {
        int total = 0;
        for (int i = 0; i < factions.length; i++) {
            total += factions[i].deaths;
        }
        return total;
    }

    public int getTotalShotsFired() {
        int total = 0;
        for (int i = 0; i < factions.length; i++) {
            total += factions[i].projectilesSpawned;
        }
        return total;
    }

    public int getTotalShotsHit() {
        int total = 0;
        for (int i = 0; i < factions.length; i++) {
            total += factions[i].projectilesHit;
        }
        return total;
    }

    public int getTotalShotsMissed() {
        int total = 0;
        for (int i = 0; i < factions.length; i++) {
            total += factions[i].projectilesMissed;
        }
        return total;
    }

    public int getTotalScore() {
        int total = 0;
        for (int i = 0; i < factions.length; i++) {
            total += factions[i].score;
        }
        return total;
    }

    /**
     * The three shares are rebuilt from the scores before any shift, so shifts from earlier calls
     * do not pile up.
     */
    private void updateSpawnProbabilities() {
        earth.updateSpawnProbability();
        epsilonEridani.updateSpawnProbability();
        gliese581.updateSpawnProbability();
        // Shift spawn chance from the leading factions
        // to the last-placed one
        Faction first;
        Faction second;
        Faction third;
        first = null;
        second = null;
        third = null;
        // Tied ranks fill the slots in array order. Scores 5, 5, 2 give ranks 1, 1, 3 and fill
        // first, second, third. Scores 5, 2, 2 give ranks 1, 2, 2 and fill first, second, third in
        // that order.
        for (int i = 0; i < factions.length - 1; i++) {
            if (factions[i].getRank() == 1) {
                if (first == null) {
                    first = factions[i];
                } else if (second == null) {
                    second = factions[i];
                } else {
                    third = factions[i];
                }
            } else if (factions[i].getRank() == 2) {
                if (second == null) {
                    second = factions[i];
                } else if (third == null) {
                    third = factions[i];
                }
            } else if (factions[i].getRank() == 3) {
                third = factions[i];
            }
        }
        if (first != null && second != null && third != null) {
            if (third == second) {
                return;
            }
            // Chance shifts only when last place's share is at least the leader's. For example,
            // third 30 and first 20 give 20 after doubling: third 50, first 5, second loses 5.
            // The shift is capped so the leader gives at most its whole share, which keeps every
            // share between 0 and 100.
            int difference = third.spawnPercentage - first.spawnPercentage;
            if (difference < 0) {
                return;
            } else {
                difference = Math.min(difference * 2, first.spawnPercentage * 4 / 3);
            }
            third.spawnPercentage += difference;
            // The casts truncate. A difference of 10 takes 7 from first and 2 from second while
            // third gains 10.
            first.spawnPercentage -= (int) (difference * 0.75f);
            second.spawnPercentage -= (int) (difference * 0.25f);
        }
    }

    /**
     * Being an inner class, each record reads its own Stats' factions array and totals in getRank
     * and updateSpawnProbability.
     */
    public class Faction {
        private int score = 0;
        public int spawns = 0;
        public int kills = 0;
        public int deaths = 0;
        public int projectilesSpawned = 0;
        public int projectilesHit = 0;
        public int projectilesMissed = 0;
        public int systemsDestroyed = 0;
        public int shieldCollapse = 0;
        public int warps = 0;
        private int spawnPercentage = 0;

        public Faction() {
        }

        public int getSpawnProbability() {
            return spawnPercentage;
        }

        public int getScore() {
            return score;
        }

        /**
         * The rank is 1 plus the number of the three main factions with a strictly higher score,
         * so tied factions share a rank. Scores 5, 5, 2 give 2 a rank of 3.
         */
        public int getRank() {
            int rank = 1;
            for (int i = 0; i < factions.length - 1; i++) {
                if (factions[i].score > score) {
                    rank++;
                }
            }
            return rank;
        }

        /**
         * score rises before the recompute, so the total score used as a divisor is at least 1
         * here.
         */
        public void scoreIncrement() {
            score++;
            updateSpawnProbabilities();
        }

        public void scoreClear() {
            score = 0;
        }

        /**
         * Integer arithmetic throughout. Scores 6, 3, 1 give (100 - 60) / 2 = 20, then 35 and 45,
         * summing to 100. A total score of 0 throws ArithmeticException.
         */
        public void updateSpawnProbability() {
            spawnPercentage = 100 - score * 100 / getTotalScore();
            spawnPercentage = spawnPercentage / 2;
        }

        /**
         * setScore and scoreClear leave the spawn share as it was; StatsIO.load recomputes the
         * shares after setting scores.
         */
        public void setScore(int score) {
            this.score = score;
        }
    }
}
