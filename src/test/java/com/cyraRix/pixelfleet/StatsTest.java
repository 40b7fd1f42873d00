/*
 * Checks that when only Earth has scored, every faction's spawn probability stays within 0 to 100.
 */
package com.cyrarix.pixelfleet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StatsTest {

    @Test
    public void spawnSharesStayBetweenZeroAndHundredWhenOneFleetHoldsEveryPoint() {
        Stats stats = new Stats();
        stats.earth.scoreIncrement();
        for (Stats.Faction faction : new Stats.Faction[]{stats.earth, stats.epsilonEridani, stats.gliese581})
            assertTrue(faction.getSpawnProbability() >= 0 && faction.getSpawnProbability() <= 100);
    }
}
