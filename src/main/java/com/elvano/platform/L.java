/*
 * Logs verbose, debug and error lines under one tag, but only while the public isOpen flag is
 * true; it starts false, so nothing prints until it is set.
 */
package com.elvano.platform;

import android.util.Log;

/**
 * The game's log switch: Lua turns it on or off through Platform.setLog.
 */
public class L {
  private static final String TAG = "L";
  public static boolean isOpen = false;

  public static void v(String msg) {
    if (isOpen) {
      Log.v(TAG, msg);
    }
  }

  public static void d(String msg) {
    if (isOpen) {
      Log.d(TAG, msg);
    }
  }

  public static void e(String msg) {
    if (isOpen) {
      Log.e(TAG, msg);
    }
  }
}
