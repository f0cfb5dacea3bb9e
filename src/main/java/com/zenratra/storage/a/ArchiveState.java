package com.zenratra.storage.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Kept in the app's preferences: whether the cloud archive is open, and per user the time of the
 * last cloud archive seen.
 */
public class ArchiveState {
    private static SharedPreferences prefs;

    static void init(Context ctx) {
        prefs = ctx.getSharedPreferences("zenratra_archive_state", Context.MODE_PRIVATE);
    }

    public static boolean isCloudEnabled() {
        return prefs != null && prefs.getBoolean("cloud_enabled", false);
    }

    public static void setCloudEnabled(boolean enable) {
        if (prefs != null) prefs.edit().putBoolean("cloud_enabled", enable).apply();
    }

    public static void setArchiveTime(String userid, long time) {
        if (prefs != null) prefs.edit().putLong("archive_time_" + userid, time).apply();
    }

    /** Forgets what was recorded for the user's cloud archive. */
    public static void resetArchiveState(String userid) {
        if (prefs != null) prefs.edit().remove("archive_time_" + userid).apply();
    }
}
