// Stand-in for Play Core's AssetPackLocation: where an installed pack's files are.
package com.google.android.play.core.assetpacks;

import java.io.File;

public class AssetPackLocation {
    private final String path;

    AssetPackLocation(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }

    public String assetsPath() {
        return new File(path, "assets").getPath();
    }

    /** 0: the pack is stored as plain files. */
    public int packStorageMethod() {
        return 0;
    }
}
