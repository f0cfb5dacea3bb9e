/*
 * Starts the console host under Robolectric and checks two replies: a known bridge call prints
 * what it returned, and an unknown call is reported as failed rather than stopping the host.
 */
package com.unity3d.player;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsoleHostTest {
    @BeforeClass
    public static void server() {
        Console.useStandInServer();
    }

    @Test
    public void appAndActivityStartAndABridgeCallAnswers() throws Exception {
        String out = Console.run("IsLogin\nNoSuchCall\n");
        // The whole output is the assertion message, so a failure shows everything the host
        // printed.
        assertTrue(out, out.contains("IsLogin returned false"));
        assertTrue(out.contains("NoSuchCall failed"));
    }
}
