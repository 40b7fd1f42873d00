package com.cyrarix.pixelfleet;

import static org.junit.Assert.assertTrue;

import com.cyraRix.host.DreamHost;
import com.cyraRix.pixelFleetLWP.Daydream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaydreamTest {
    private DreamHost host;

    @Before
    public void freshStats() {
        Constants.staticStats = null;
        Constants.staticStatsIO = null;
    }

    @After
    public void stopHost() {
        if (host != null) host.stop();
    }

    @Test
    public void dreamBattleFiresShotsAndSavesThemWhenTheDreamStops() {
        host = DreamHost.start(Daydream.class);
        assertTrue(host.frames.await(() -> Constants.staticStats.getTotalShotsFired() > 0, 60));

        host.stopDreaming();
        Stats saved = new StatsIO(RuntimeEnvironment.getApplication().getFilesDir().toString()).load();
        assertTrue(saved.getTotalShotsFired() > 0);
    }
}
