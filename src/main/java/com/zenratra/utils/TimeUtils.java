/*
 * Gives wall-clock milliseconds since the epoch, so the value follows changes to the device clock.
 */
package com.zenratra.utils;

public class TimeUtils {
    public static long getNowMills() {
        return System.currentTimeMillis();
    }
}
