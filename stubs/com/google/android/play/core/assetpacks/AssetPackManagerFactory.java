// Stand-in for Play Core's AssetPackManagerFactory.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    /**
     * New manager each call; Play Core shares one.
     */
    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context);
    }
}
