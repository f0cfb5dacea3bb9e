// Console host: does the Unity engine's part (the engine is the host and is not rebuilt) for runs on
// this machine. It starts the local stand-in server, points the SDK's server addresses at it, then,
// under Robolectric, lets MyGameApplication start, launches UnityPlayerActivity and reads UnityBridge
// calls from standard input, one a line: the method name, then its arguments separated by spaces.
// A name such as EasEvent.Event_video_ads calls a static method of another com.unity3d.player class.
package com.unity3d.player;

import com.zenratra.server.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class ConsoleHost {

    public static void main(String[] args) {
        System.setProperty("zenratra.server", StandInServer.start());
        Result result = JUnitCore.runClasses(Session.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            start();
            serve(new BufferedReader(new InputStreamReader(System.in)));
        }
    }

    /** Launches the activity the manifest starts; the application is already created by then. */
    public static UnityPlayerActivity start() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        settle();
        return activity;
    }

    private static volatile long lastPrint;

    /** Runs each line as a UnityBridge call and prints what it returns. */
    public static void serve(BufferedReader in) throws Exception {
        UnityBridge bridge = new UnityBridge();
        System.setOut(new PrintStream(new FilterOutputStream(System.out) {
            @Override
            public void write(int b) throws IOException {
                lastPrint = System.currentTimeMillis();
                out.write(b);
            }
        }, true));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            if (parts[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            try {
                Object[] callArgs = new Object[parts.length - 1];
                int dot = parts[0].indexOf('.');
                Class<?> target = dot < 0 ? UnityBridge.class : Class.forName("com.unity3d.player." + parts[0].substring(0, dot));
                Method method = find(target, parts[0].substring(dot + 1), parts, callArgs);
                Object back = method.invoke(dot < 0 ? bridge : null, callArgs);
                if (method.getReturnType() != void.class) {
                    System.out.println(parts[0] + " returned " + back);
                }
            } catch (Exception e) {
                System.out.println(parts[0] + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            settle();
        }
    }

    // Among the overloads with this many arguments, the first whose types all parse, trying
    // int, long, double and boolean parameters before String ones.
    private static Method find(Class<?> target, String name, String[] parts, Object[] callArgs) throws NoSuchMethodException {
        Method best = null;
        int bestRank = Integer.MAX_VALUE;
        for (Method m : target.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != callArgs.length) continue;
            Object[] values = new Object[callArgs.length];
            int rank = 0;
            try {
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    String arg = parts[i + 1];
                    if (type == int.class) values[i] = Integer.parseInt(arg);
                    else if (type == long.class) { values[i] = Long.parseLong(arg); rank += 1; }
                    else if (type == double.class) { values[i] = Double.parseDouble(arg); rank += 1; }
                    else if (type == boolean.class) values[i] = Boolean.parseBoolean(arg);
                    else { values[i] = arg; rank += 2; }
                }
            } catch (NumberFormatException e) {
                continue;
            }
            if (rank < bestRank) {
                best = m;
                bestRank = rank;
                System.arraycopy(values, 0, callArgs, 0, values.length);
            }
        }
        if (best == null) throw new NoSuchMethodException(parts[0] + " with " + callArgs.length + " arguments");
        return best;
    }

    // Lets replies from the server threads and main-looper posts arrive: runs the main looper, its
    // clock going with real time, until 1.5 s pass with nothing due on it and nothing printed, for
    // at most 10 s.
    private static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - Math.max(quietSince, lastPrint) < 1500) {
            if (!ShadowLooper.shadowMainLooper().isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
