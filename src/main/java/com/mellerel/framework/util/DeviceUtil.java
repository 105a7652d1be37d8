/*
 * Reads the secure ANDROID_ID setting through the activity's content resolver.
 */
package com.mellerel.framework.util;

import android.app.Activity;
import android.provider.Settings;

public class DeviceUtil {
    /**
     * The device's ANDROID_ID, or "" when there is none.
     */
    public static String getDeviceID(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
