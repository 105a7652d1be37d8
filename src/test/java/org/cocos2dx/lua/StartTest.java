/*
 * Tests of SDK start, plugin queries and plugin destroy. They rely on running in name order,
 * because consent and init state carry over within the process.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.StartExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.elvano.platform.Platform;
import com.elvano.platform.PlatformBroadcastReceiver;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The process's first SDK start comes first; the plugin's destroy, which ends its events, comes last. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
  @Test
  public void a_consentThenInitVersionAndQueuedStats() throws Exception {
    launch();
    // Stats sent before consent are held and must reach the server after it, in the order n=1,
    // n=2.
    Platform.invoke("stats", "reportCustomData", "{\"n\":\"1\"}");
    Platform.invoke("stats", "reportCustomData", "{\"n\":\"2\"}");
    answer(AlertDialog.BUTTON_POSITIVE);
    await(result("checkPAStatus", 1));
    // Once consent is given, isUseSdk reports false.
    assertFalse(Platform.isUseSdk());

    // The kept consent is reported during MelleRel.init, so onCreate itself starts the observer.
    launch();
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
        .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof PlatformBroadcastReceiver));

    idle(2);
    // After the delayed init, the version check answers code 1 with msg "no version" and type 101.
    await(result("checkVersion", 1) + "\\\"msg\\\":\\\"no version\\\",\\\"type\\\":101}");
    // Requests reach the server in order, so once a later report is in, the queued ones are too.
    Platform.invoke("stats", "reportCustomData", "{\"n\":\"3\"}");
    assertTrue(waitFor(() -> stats().contains("/stats n=3")));
    assertEquals(List.of("/stats n=1", "/stats n=2", "/stats n=3"), stats());

    // Counts the earlier init successes, so the check below needs exactly one more after
    // melleRelInit.
    long inits = lua().stream().filter(line -> line.contains(result("init", 1))).count();
    Platform.melleRelInit();
    assertTrue(waitFor(() -> lua().stream().filter(line -> line.contains(result("init", 1))).count() == inits + 1));
  }

  @Test
  public void b_queriesAnswerFromThePlugin() throws Exception {
    startWithConsent();
    // getLogoutType answers 114 through both the int and the string call; getUserLevel gives 0.
    assertEquals(114, Platform.invokeInt("platform", "getLogoutType", "{}"));
    assertEquals("114", Platform.invokeString("platform", "getLogoutType", "{}"));
    assertEquals(0, Platform.invokeInt("platform", "getUserLevel", "{}"));

    // A module this build lacks is logged under "MelleRel" instead of being answered.
    Platform.invoke("social", "share", "{}");
    assertTrue(waitFor(() -> logs("MelleRel").contains("social.share is not supported by this build")));
  }

  @Test
  public void c_destroyedPluginHearsNoMoreUcEvents() throws Exception {
    // Built directly so the controller can destroy it later.
    ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
    answer(AlertDialog.BUTTON_POSITIVE);
    idle(2);
    await(result("init", 1));
    // After destroy the exit dialog still shows, but cancelling it sends no exit result to Lua.
    controller.destroy();
    Platform.invoke("platform", "exit", "{}");
    answer(AlertDialog.BUTTON_NEGATIVE);
    idle(1);
    assertFalse(lua().toString().contains("\"funcName\":\"exit\""));
  }

  private static List<String> stats() {
    // The server's /stats request lines, in the order they arrived.
    return server().received.stream().filter(line -> line.startsWith("/stats")).collect(Collectors.toList());
  }
}
