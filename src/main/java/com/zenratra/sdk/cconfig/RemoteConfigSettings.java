package com.zenratra.sdk.cconfig;

/**
 * With auto update on, fetched values are activated as soon as they arrive; off, only through
 * YFRemoteConfig.activeFetchConfig.
 */
public class RemoteConfigSettings {
    private final boolean autoUpdateModeEnabled;

    private RemoteConfigSettings(boolean autoUpdateModeEnabled) {
        this.autoUpdateModeEnabled = autoUpdateModeEnabled;
    }

    public boolean isAutoUpdateModeEnabled() {
        return autoUpdateModeEnabled;
    }

    public static class Builder {
        private boolean autoUpdateModeEnabled = true;

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(autoUpdateModeEnabled);
        }
    }
}
