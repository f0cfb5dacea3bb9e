package com.unity3d.player;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote config, server time, region, EU and tracked events, through the console host. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    @BeforeClass
    public static void server() {
        Console.useStandInServer();
    }

    @Test
    public void remoteConfigGivesTheFetchedValue() throws Exception {
        // the XML default is 0; the stand-in's data file gives 1
        assertTrue(Console.run("GetRemoteConfig adjust_iaa_iap_gp\n").contains("GetRemoteConfig returned 1"));
    }

    @Test
    public void syncServerTimeSendsTheServerTime() throws Exception {
        // (?s) lets .* cross newlines, so the time line may sit anywhere in the output; thirteen
        // digits is the length of a millisecond epoch count.
        assertTrue(Console.run("SyncServerTime\n").matches("(?s).*UnitySendMessage UnityBridge OnSyncTime \\d{13}\n.*"));
    }

    @Test
    public void regionAndEuAnswer() throws Exception {
        String out = Console.run("GetRegion\nIsEu\n");
        // The region is checked only as two capital letters.
        assertTrue(out, out.matches("(?s).*UnitySendMessage UnityBridge GetRegion [A-Z]{2}\n.*"));
        assertTrue(out.contains("IsEu returned "));
    }

    @Test
    public void trackedEventReachesTheDataServer() throws Exception {
        // Only the event name and the 0.5 given last on the line, printed as ads_ltv in JSON, are
        // checked in the output.
        String out = Console.run("EasEvent.Event_video_ads 0 1 2 3 4 shop AppLovin shown 0.5\n");
        assertTrue(out, out.contains("video_ads"));
        assertTrue(out.contains("\"ads_ltv\":0.5"));
    }
}
