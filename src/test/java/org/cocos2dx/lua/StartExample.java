/*
 * Helpers shared by every Robolectric test through static import: one MelleRelServer for the
 * process, launching the launcher activity with the Lua handler registered, pressing dialog
 * buttons, advancing the main looper, and reading what reached Lua from ShadowLog. The usual order
 * is launch, answer the consent dialog, idle so the delayed init runs, and then await a result
 * prefix built by result. The main looper only runs when a test idles it, so every wait idles it
 * while polling.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvano.platform.Platform;
import com.mellerel.server.MelleRelServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the host's part under Robolectric. It starts the MelleRel server stand-in,
 * launches the manifest's launcher activity, answers the consent dialog, lets the plugin's delayed
 * init run, plays the Lua script's part and prints each string that reached Lua.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  /**
   * Lua function id registered at every launch, so results for the game appear as "function 1:
   * ...".
   */
  public static final int LUA_HANDLER = 1;
  private static MelleRelServer server;

  @Test
  public void start() throws Exception {
    startWithConsent();
    Platform.invoke("platform", "login", "{}");
    answer(AlertDialog.BUTTON_POSITIVE);
    await(result("login", 1));
    for (String line : lua()) {
      System.out.println(line);
    }
  }

  /** The MelleRel server stand-in, started with the first launch and kept for the process. */
  public static synchronized MelleRelServer server() {
    try {
      // Created once and reused by later tests in the process; a failed server start becomes an
      // UncheckedIOException.
      server = server == null ? new MelleRelServer() : server;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return server;
  }

  /** Launches the manifest's launcher activity; Lua registers its handler as the game starts. */
  public static AppActivity launch() throws Exception {
    server();
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The class comes from the manifest, so the cast to AppActivity fails with ClassCastException
    // if the launcher is another class.
    Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    AppActivity activity = (AppActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    Platform.registerScriptHandler(LUA_HANDLER);
    return activity;
  }

  /** Launches, agrees to the privacy consent and waits for the plugin's delayed init to reach Lua. */
  public static AppActivity startWithConsent() throws Exception {
    AppActivity activity = launch();
    answer(AlertDialog.BUTTON_POSITIVE);
    // The plugin's init is delayed on the main looper, so two seconds of looper time must pass
    // before init can reach Lua.
    idle(2);
    await(result("init", 1));
    return activity;
  }

  /** Waits for a dialog to show, then presses its button. */
  public static void answer(int button) throws InterruptedException {
    assertTrue("no dialog showing", waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    // Runs the tasks the click posted before returning.
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static void idle(int seconds) {
    // Advances the main looper's clock and runs the delayed tasks that fall due in that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  /** Each string that reached a Lua function, as "function ID: VALUE". */
  public static List<String> lua() {
    return logs("Cocos2dxLuaJavaBridge");
  }

  public static List<String> logs(String tag) {
    List<String> lines = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      lines.add(item.msg);
    }
    return lines;
  }

  /** The start of a MelleRel result as Lua's handler gets it. */
  public static String result(String funcName, int code) {
    // Escaped as Lua receives it, with result as a JSON string inside JSON: result("login", 1)
    // gives "funcName":"login","result":"{\"code\":1, and the trailing comma keeps code 1 from
    // matching 10 or 103.
    return "\"funcName\":\"" + funcName + "\",\"result\":\"{\\\"code\\\":" + code + ",";
  }

  /** Runs the main looper until text has reached Lua, for up to ten seconds. */
  public static void await(String text) throws InterruptedException {
    assertTrue(text + " did not reach Lua: " + lua(), waitFor(() -> lua().toString().contains(text)));
  }

  /** Runs the main looper until the condition holds, for up to ten seconds. */
  public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    // Up to 1000 rounds of idling and a 10 ms sleep, about ten seconds, which lets server calls on
    // other threads finish; the condition is checked once more after the loop.
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return condition.getAsBoolean();
  }
}
