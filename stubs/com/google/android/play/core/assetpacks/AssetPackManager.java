// Stand-in for Play Core's AssetPackManager (Play asset delivery), for the one pack "online_packe",
// whose files are the folder stubs/assetpacks/online_packe (relative to the working directory). A
// new manager finds the pack not installed, as after a fresh install. A fetch goes pending, then,
// off Wi-Fi, waits for Wi-Fi until the confirmation dialog is accepted, then downloads file by
// file, a step each half second, transfers and completes; cancel stops it. Listeners and tasks report on the main thread.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AssetPackManager {
    private static final String PACK = "online_packe";
    private static final File FOLDER = new File("stubs/assetpacks/" + PACK);

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final List<File> files = new ArrayList<File>();
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<AssetPackStateUpdateListener>();
    private final long totalBytes;
    private AssetPackState state;

    AssetPackManager(Context context) {
        this.context = context;
        addFiles(FOLDER);
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        totalBytes = total;
        state = new AssetPackState(PACK, AssetPackStatus.NOT_INSTALLED, 0, totalBytes);
    }

    private void addFiles(File dir) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                addFiles(file);
            } else {
                files.add(file);
            }
        }
    }

    private long due;

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        return new Task<AssetPackStates>(new AssetPackStates(state), null);
    }

    public AssetPackLocation getPackLocation(String packName) {
        return PACK.equals(packName) && state.status() == AssetPackStatus.COMPLETED
                ? new AssetPackLocation(FOLDER.getAbsolutePath()) : null;
    }

    /** Starts a download unless one is under way or the pack is installed. */
    public Task<AssetPackStates> fetch(List<String> packNames) {
        int status = state.status();
        if (status == AssetPackStatus.NOT_INSTALLED || status == AssetPackStatus.CANCELED
                || status == AssetPackStatus.FAILED || status == AssetPackStatus.UNKNOWN) {
            state = new AssetPackState(PACK, AssetPackStatus.PENDING, 0, totalBytes);
            later(AssetPackStatus.PENDING, 0);
            main.post(() -> {
                if (onWifi()) {
                    download();
                } else {
                    report(AssetPackStatus.WAITING_FOR_WIFI, 0);
                }
            });
        }
        return new Task<AssetPackStates>(new AssetPackStates(state), null);
    }

    /** Stops a download under way; an installed or absent pack stays as it is. */
    public AssetPackStates cancel(List<String> packNames) {
        int status = state.status();
        if (status == AssetPackStatus.PENDING || status == AssetPackStatus.DOWNLOADING
                || status == AssetPackStatus.TRANSFERRING || status == AssetPackStatus.WAITING_FOR_WIFI) {
            main.removeCallbacksAndMessages(null);
            due = 0; // the dropped steps' times no longer hold back what comes next
            state = new AssetPackState(PACK, AssetPackStatus.CANCELED, state.bytesDownloaded(), totalBytes);
            later(AssetPackStatus.CANCELED, state.bytesDownloaded());
        }
        return new AssetPackStates(state);
    }

    /**
     * The user accepts downloading over mobile data: a pack waiting for Wi-Fi downloads now
     * (Activity.RESULT_OK); with nothing waiting there is nothing to confirm (RESULT_CANCELED).
     */
    public Task<Integer> showConfirmationDialog(Activity activity) {
        if (state.status() != AssetPackStatus.WAITING_FOR_WIFI) {
            return new Task<Integer>(Activity.RESULT_CANCELED, null);
        }
        download();
        return new Task<Integer>(Activity.RESULT_OK, null);
    }

    private boolean onWifi() {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private void download() {
        later(AssetPackStatus.DOWNLOADING, 0);
        long done = 0;
        for (File file : files) {
            done += file.length();
            later(AssetPackStatus.DOWNLOADING, done);
        }
        later(AssetPackStatus.TRANSFERRING, totalBytes);
        later(AssetPackStatus.COMPLETED, totalBytes);
    }

    // Each step of a download takes half a second, so a cancel can come in between.
    private void later(int status, long bytes) {
        long step = status == AssetPackStatus.PENDING || status == AssetPackStatus.CANCELED ? 0 : 500;
        due = Math.max(due, SystemClock.uptimeMillis()) + step;
        main.postAtTime(() -> report(status, bytes), due);
    }

    private void report(int status, long bytes) {
        state = new AssetPackState(PACK, status, bytes, totalBytes);
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }
}
