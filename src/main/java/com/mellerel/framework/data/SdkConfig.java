/*
 * Reads the "plugins" object into a name-to-settings map with every value as a string, in the
 * order the JSON yields names; MelleRel loads each name as a class, and DomainComImpl looks up sdk
 * ids here.
 */
package com.mellerel.framework.data;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Each channel plugin's settings (sdkid, gameid, serverid, orientation), keyed by the plugin's
 * full class name.
 */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();
    /**
     * LinkedHashMap keeps insertion order, so plugins start in the order load met them.
     */
    private final Map<String, Map<String, String>> plugins = new LinkedHashMap<String, Map<String, String>>();

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * Each entry must be a JSON object; values become strings, e.g. {"sdkid":12} gives sdkid "12",
     * and a repeated name replaces its earlier entry.
     */
    public void load(JSONObject config) {
        Iterator<String> names = config.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONObject entry = config.optJSONObject(name);
            Map<String, String> map = new LinkedHashMap<String, String>();
            Iterator<String> keys = entry.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, entry.optString(key));
            }
            plugins.put(name, map);
        }
    }

    public Set<String> getPluginNames() {
        // A live view of the map's keys, not a copy.
        return plugins.keySet();
    }

    public Map<String, String> getMapByName(String name) {
        return plugins.get(name);
    }

    public String getSdkIdByName(String name) {
        Map<String, String> map = plugins.get(name);
        return map == null ? "" : map.get("sdkid");
    }
}
