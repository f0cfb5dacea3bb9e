// Stand-in for Google's UMP consent SDK: the parameters of a consent info update.
package com.google.android.ump;

public class ConsentRequestParameters {
    final boolean tagForUnderAgeOfConsent;
    final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(boolean tag, ConsentDebugSettings debugSettings) {
        this.tagForUnderAgeOfConsent = tag;
        this.debugSettings = debugSettings;
    }

    public static class Builder {
        private boolean tag;
        private ConsentDebugSettings debugSettings;

        /**
         * Stored only: this stub's consent update ignores it, while UMP takes the tag into
         * account.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            this.tag = tag;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(tag, debugSettings);
        }
    }
}
