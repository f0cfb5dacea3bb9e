// Stand-in for Adjust's AdjustThirdPartySharing: the sharing switch and granular options sent to
// partners.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustThirdPartySharing {
    final Boolean enabled;
    final Map<String, Map<String, String>> granularOptions = new LinkedHashMap<String, Map<String, String>>();

    public AdjustThirdPartySharing(Boolean enabled) {
        this.enabled = enabled;
    }

    public void addGranularOption(String partner, String key, String value) {
        Map<String, String> options = granularOptions.get(partner);
        if (options == null) {
            options = new LinkedHashMap<String, String>();
            granularOptions.put(partner, options);
        }
        options.put(key, value);
    }
}
