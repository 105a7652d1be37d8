/*
 * Two static methods under a caller-chosen tag; only debug output checks the public isOpen flag,
 * which starts false.
 */
package com.mellerel.framework.util;

import android.util.Log;

/**
 * The SDK's log: errors always, debug lines only once MelleRel.openLog has switched it on.
 */
public class MelleRelLog {
    public static boolean isOpen = false;

    public static void d(String tag, String msg) {
        if (isOpen) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
