/*
 * Robolectric tests of the plugin's logout, repeated login, exit, role data submission and
 * orientation choice, read from Lua results and the UCGameSdk log.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.StartExample.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;

import com.elvano.platform.Platform;
import com.mellerel.framework.data.SdkConfig;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UcFlowTest {
  /**
   * Escaped start of a logout-success result; callers append the type and the closing brace.
   */
  private static final String LOGGED_OUT = "{\\\"code\\\":1,\\\"msg\\\":\\\"注销成功\\\",\\\"type\\\":";
  @Test
  public void logoutAndAccountSwitch() throws Exception {
    startWithConsent();
    Platform.invoke("platform", "logout", "{}");
    // A logout before any login fails with -10304.
    await(result("logout", -10304));

    Platform.invoke("platform", "login", "{}");
    answer(AlertDialog.BUTTON_POSITIVE);
    await(result("login", 1));
    // A login while already logged in ends with a logout result of type 110, while an explicit
    // logout gives type 109.
    Platform.invoke("platform", "login", "{}");
    await(LOGGED_OUT + "110}");

    Platform.invoke("platform", "login", "{}");
    answer(AlertDialog.BUTTON_POSITIVE);
    Platform.invoke("platform", "logout", "{}");
    await(LOGGED_OUT + "109}");
  }

  @Test
  public void exitIsConfirmedOrCancelled() throws Exception {
    startWithConsent();
    Platform.invoke("platform", "exit", "{}");
    answer(AlertDialog.BUTTON_NEGATIVE);
    // Cancelling exit gives 104 and confirming gives 103.
    await(result("exit", 104));
    Platform.invoke("platform", "exit", "{}");
    answer(AlertDialog.BUTTON_POSITIVE);
    await(result("exit", 103));
  }

  @Test
  public void onlyCompleteRoleDataIsSubmitted() throws Exception {
    startWithConsent();
    Platform.invoke("platform", "createRole", "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"x\",\"serverId\":\"7\",\"serverName\":\"s7\"}");
    // createRole has a non-numeric roleLevel and enterGame has only a create time; together they
    // give exactly one submitRoleData line, with roleLevel 0 and zoneId taken from serverId 7.
    Platform.invoke("platform", "enterGame", "{\"roleCreateTime\":\"1700000000\"}");
    assertTrue(waitFor(() -> !submitted().isEmpty()));
    assertEquals(1, submitted().size());
    assertTrue(submitted().get(0).contains("roleLevel=0"));
    assertTrue(submitted().get(0).contains("zoneId=7"));
  }

  @Test
  public void landscapeUnlessOrientationIs1() throws Exception {
    startWithConsent();
    Map<String, String> config = SdkConfig.getInstance().getMapByName("com.mellerel.foruc.PluginImpl");
    // Orientation "1" gives PORTRAIT; any other value, or none, gives LANDSCAPE.
    assertTrue(logs("UCGameSdk").contains("initSdk 10086 LANDSCAPE"));
    config.put("orientation", "1");
    launch();
    idle(2);
    // Set back only after the idle, once init has read "1". Removing the key then yields a second
    // LANDSCAPE init, and the map ends with "0" again.
    config.put("orientation", "0");
    assertTrue(waitFor(() -> logs("UCGameSdk").contains("initSdk 10086 PORTRAIT")));
    config.remove("orientation");
    launch();
    idle(2);
    assertTrue(waitFor(() -> logs("UCGameSdk").stream().filter("initSdk 10086 LANDSCAPE"::equals).count() == 2));
    config.put("orientation", "0");
  }

  private static List<String> submitted() {
    // UCGameSdk log lines of role submissions.
    return logs("UCGameSdk").stream().filter(line -> line.startsWith("submitRoleData")).collect(Collectors.toList());
  }
}
