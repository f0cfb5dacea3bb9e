// Stand-in for Play Core's AssetPackState: one pack's status and download progress.
package com.google.android.play.core.assetpacks;

public class AssetPackState {
    private final String name;
    private final int status;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    AssetPackState(String name, int status, long bytesDownloaded, long totalBytesToDownload) {
        this.name = name;
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    /** Always 0 (no error): the stand-in's downloads do not fail. */
    public int errorCode() {
        return 0;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }
}
