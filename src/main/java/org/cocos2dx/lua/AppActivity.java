/*
 * The launcher activity hands its creation and its permission results to Platform, and it ends the
 * MelleRel plugin before it is destroyed.
 */
package org.cocos2dx.lua;

import android.os.Bundle;
import android.util.Log;

import com.elvano.platform.Platform;
import com.elvano.su.platform.utils.BasePlugin;
import com.mellerel.framework.MelleRelManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
  private static final String TAG = "AppActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, so Platform receives an activity the framework has already
    // created.
    Platform.onCreate(this);
  }

  /**
   * Called once the player has accepted the privacy agreement.
   */
  public void setInitTagEnable() {
    Log.d(TAG, "init tag enabled");
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onDestroy() {
    BasePlugin plugin = MelleRelManager.getInstance().getPlugin();
    // The null check covers a plugin that was never set. The plugin is ended before
    // super.onDestroy; StartTest expects that after this, an exit request no longer reaches Lua.
    if (plugin != null) {
      plugin.onDestroy();
    }
    super.onDestroy();
  }
}
