/*
 * Registers itself for battery and connectivity broadcasts and answers each one with a full
 * refresh of the bar info.
 */
package com.elvano.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Hands battery and connectivity changes on to Platform.updateBarInfo, which tells Lua.
 */
public class PlatformBroadcastReceiver extends BroadcastReceiver {
  public void registerBroadCast(Context context) {
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // One filter carries both actions, so a single registration covers both kinds of change.
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    context.registerReceiver(this, filter);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The intent is not read: any battery or network broadcast triggers the same refresh.
    Platform.updateBarInfo();
  }
}
