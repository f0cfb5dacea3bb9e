// Stand-in for Play Core's AssetPackStates: the states of the queried packs, by pack name.
package com.google.android.play.core.assetpacks;

import java.util.Collections;
import java.util.Map;

public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(AssetPackState state) {
        packStates = Collections.singletonMap(state.name(), state);
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
