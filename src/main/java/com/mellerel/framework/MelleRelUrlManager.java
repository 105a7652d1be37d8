/*
 * Looks each URL up in PlatformConfig by key at call time, so URLs follow the config once MelleRel
 * has loaded it and are empty before.
 */
package com.mellerel.framework;

import android.text.TextUtils;

import com.mellerel.framework.data.PlatformConfig;

/**
 * The server's URLs, as the config sets them.
 */
public class MelleRelUrlManager {
    private static final MelleRelUrlManager instance = new MelleRelUrlManager();

    public static MelleRelUrlManager getInstance() {
        return instance;
    }

    public String getUrl(String key) {
        // An unknown key gives "", which MelleRelHttpApi fails to open and reports to its callback
        // as null.
        return PlatformConfig.getInstance().getData(key, "");
    }

    public String getOtherUrl() {
        return getUrl("other_url");
    }

    /**
     * The comma-separated "other_urls", tried in turn.
     */
    public String[] getOtherUrls() {
        String urls = getUrl("other_urls");
        // Splits on commas and trims the spaces around them, e.g. "a, b ,c" gives [a, b, c]; an
        // empty value gives no URLs.
        return TextUtils.isEmpty(urls) ? new String[0] : urls.split("\\s*,\\s*");
    }
}
