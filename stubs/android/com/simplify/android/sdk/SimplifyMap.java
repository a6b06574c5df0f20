// Stands in for the Simplify Commerce Android SDK's request and response map (not served).
package com.simplify.android.sdk;

import java.util.HashMap;

public class SimplifyMap extends HashMap<String, Object> {
    public SimplifyMap set(String key, Object value) {
        put(key, value);
        return this;
    }
}
