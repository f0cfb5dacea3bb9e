/*
 * Feeds newline-separated commands to the console host and checks its text output, after server()
 * sets up Console's server once for the class. Most tests use Console.run, which returns the
 * output. One test drives ConsoleHost directly so it can react in mid-run, and the last calls
 * YFAuthAgent.createUserid without the console.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.l.AuthUserCallBack;
import com.zenratra.auth.m.YFAutoUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** Login, blacklist and destroy through the console host, against the auth stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    @BeforeClass
    public static void server() {
        Console.useStandInServer();
    }

    @Test
    public void firstStartRegistersTheDeviceThenTheUserLogsIn() throws Exception {
        // The first GetLoginUserID runs before any InitLogin, so it must return an empty id; the
        // later one must return a non-blank id.
        String out = Console.run("GetLoginUserID\nInitLogin\nGetLoginUserID\nInitLogin\n");
        assertTrue(out, out.contains("GetLoginUserID returned \n"));
        // (?s) lets .* cross newlines, so the pattern finds a \S+ id anywhere in the output.
        assertTrue(out.matches("(?s).*GetLoginUserID returned \\S+\n.*"));
        assertTrue(out.contains("/v2/reg"));
        assertTrue(out.contains("/v2/login"));
    }

    @Test
    public void googleLoginLogsInAndOpensTheCloudArchive() throws Exception {
        String out = Console.run("Login 0\nInitLogin\nLogin 0\nIsLogin\nIsOpenedCloudArchive\n");
        // Login 0 before InitLogin must fail, and the success after InitLogin must come later in
        // the output.
        assertTrue(out, out.indexOf("OnLoginCallBack fail") < out.indexOf("OnLoginCallBack success"));
        assertTrue(out.contains("IsLogin returned true"));
        assertTrue(out.contains("IsOpenedCloudArchive returned true"));
    }

    @Test
    public void aSaveAskedForAsSoonAsASocialLoginSucceedsWaitsForTheSync() throws Exception {
        final PrintStream old = System.out;
        final StringBuilder seen = new StringBuilder();
        // Tees the output byte by byte to the real stream and to seen; the char cast is enough for
        // the ASCII callback text being matched.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                old.write(b);
                seen.append((char) b);
                // The save starts inside the print of the success message, on the printing thread,
                // before the login callback has returned.
                if (b == '\n' && seen.toString().endsWith("OnLoginCallBack success\n")) {
                    LoginMgr.UploadSave(0); // as the game does on hearing of the login
                }
            }
        }, true));
        try {
            ConsoleHost.start();
            ConsoleHost.serve(new BufferedReader(new StringReader("InitLogin\nSaveData coins 9\nLogin 0\n")));
        } finally {
            // Restores System.out even if the host throws, so later tests print normally.
            System.setOut(old);
        }
        assertTrue(seen.toString(), seen.toString().contains("OnSaveCallBack 8808"));
    }

    @Test
    public void blacklistedUserIsReportedAsSuch() throws Exception {
        String out = Console.run("InitLogin\nCheckBlacklist\nSetUserToBlackList\nCheckBlacklist\n");
        int first = out.indexOf("OnBlacklistState 0");
        // first > 0 requires state 0 to be printed, and state 1 must follow it.
        assertTrue(out, first > 0);
        assertTrue(out.indexOf("OnBlacklistState 1") > first);
    }

    @Test
    public void loginOutDestroysTheUser() throws Exception {
        String out = Console.run("InitLogin\nLoginOut\nGetLoginUserID\n");
        assertTrue(out, out.contains("UnitySendMessage UnityBridge OnLoginOut 1"));
        assertTrue(out.contains("GetLoginUserID returned \n"));
    }

    @Test
    public void deviceIdsThatAreEmptyOrTooLongAreRefused() {
        final List<Integer> codes = new ArrayList<>();
        AuthUserCallBack callBack = new AuthUserCallBack() {
            @Override
            public void onSuccess(YFAutoUser user) {
                codes.add(0);
            }

            @Override
            public void onFailed(int code, String result) {
                codes.add(code);
            }
        };
        YFAuthAgent.createUserid("", "US", callBack);
        // The second id is 37 characters long (three runs of 0-9 plus 0123456). Both calls must
        // fail with -1 before the assertion runs, and neither may reach onSuccess.
        YFAuthAgent.createUserid("0123456789012345678901234567890123456", "US", callBack);
        assertEquals("[-1, -1]", codes.toString());
    }
}
