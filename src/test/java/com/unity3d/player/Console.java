package com.unity3d.player;

import com.zenratra.server.StandInServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

/** Runs lines through the console host, as the README start does, and returns what was printed. */
final class Console {
    /** Call from @BeforeClass, before the application starts, so the SDK reaches the stand-in. */
    static void useStandInServer() {
        System.setProperty("zenratra.server", StandInServer.start()); // start() gives the running one again
    }

    static String run(String lines) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            ConsoleHost.start();
            ConsoleHost.serve(new BufferedReader(new StringReader(lines)));
        } finally {
            System.setOut(old);
        }
        old.print(out);
        return out.toString();
    }
}
