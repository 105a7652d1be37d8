/*
 * Keeps the config's top-level non-object entries as strings for lookup by key; nested objects are
 * left to other loaders such as SdkConfig.
 */
package com.mellerel.framework.data;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's own settings (osdk_conf_id, the server's URLs): the plain values of the config file.
 */
public class PlatformConfig {
    private static final PlatformConfig instance = new PlatformConfig();
    private final Map<String, String> data = new HashMap<String, String>();

    public static PlatformConfig getInstance() {
        return instance;
    }

    /**
     * Skips values that are JSON objects; arrays, numbers and booleans are kept in their string
     * form. A second load adds to the map and overwrites keys it shares.
     */
    public synchronized void load(JSONObject config) {
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!(config.opt(key) instanceof JSONObject)) {
                data.put(key, config.optString(key));
            }
        }
    }

    /**
     * A missing key gives the caller's default.
     */
    public synchronized String getData(String key, String defaultValue) {
        String value = data.get(key);
        return value == null ? defaultValue : value;
    }
}
