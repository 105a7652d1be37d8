/*
 * Writes every debug line under the one fixed tag, with no switch to silence it.
 */
package com.elvano.bcore.base;

import android.util.Log;

public class BCoreLog {
    private static final String TAG = "BCore";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
