/*
 * Robolectric tests of login verification, order creation and payment against the local
 * MelleRelServer. Each is checked through Lua results, the request lines the server received and
 * the UCGameSdk log. A verified session id s becomes account uc_s, which then appears in order
 * requests and pay calls. Tests that change PlatformConfig rely on restoreConfig to load the asset
 * values again.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.StartExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.elvano.platform.Platform;
import com.elvano.su.platform.utils.PluginTools;
import com.mellerel.foruc.PluginBase;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.data.PlatformConfig;
import com.mellerel.server.MelleRelServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginPayTest {
  private static final String UC = "com.mellerel.foruc.PluginImpl";
  /**
   * The pay request as Lua sends it; amount "6" shows up in the UCGameSdk pay call as "6.00".
   */
  private static final String PAY = "{\"amount\":\"6\",\"goodsId\":\"gem6\",\"goodsName\":\"gems\",\"roleId\":\"r1\",\"serverId\":\"1\"}";
  /**
   * Base URL of the local server, used to build other_urls entries.
   */
  private static final String SERVER = "http://127.0.0.1:" + MelleRelServer.PORT;
  @After
  public void restoreConfig() throws Exception {
    // setConfig changes the process-wide PlatformConfig, so the asset mellerel_config.json is
    // loaded again after each test, and mid-test when a test needs it.
    byte[] config = RuntimeEnvironment.getApplication().getAssets().open("mellerel_config.json").readAllBytes();
    PlatformConfig.getInstance().load(new JSONObject(new String(config, StandardCharsets.UTF_8)));
  }

  private static void setConfig(String key, String value) throws Exception {
    PlatformConfig.getInstance().load(new JSONObject().put(key, value));
  }

  private static void login(String sid) throws Exception {
    // Verifies a session id directly, skipping the login dialog, then waits for the success
    // result.
    PluginTools.loginVerify("", PluginBase.assembleLoginPlatformParam(sid, "10086", "1"));
    await(result("login", 1));
  }

  private static boolean ucPaid(String text) throws InterruptedException {
    // Pay calls appear in the UCGameSdk log as lines starting with "pay "; this waits up to ten
    // seconds for one that contains text.
    return waitFor(() -> logs("UCGameSdk").stream().anyMatch(line -> line.startsWith("pay ") && line.contains(text)));
  }

  @Test
  public void ucLoginIsVerifiedAndItsAccountPays() throws Exception {
    startWithConsent();
    Platform.invoke("platform", "login", "{}");
    answer(AlertDialog.BUTTON_POSITIVE);
    await(result("login", 1));
    assertTrue(lua().toString().contains("uc_sid1"));

    Platform.invoke("platform", "pay", PAY);
    await(result("getOrderId", 1));
    // The order request must name the verified account in usr_upname.
    assertTrue(server().received.stream().anyMatch(line -> line.startsWith("/order") && line.contains("usr_upname=uc_sid1")));
    assertTrue(ucPaid("accountId=uc_sid1"));
    assertTrue(ucPaid("amount=6.00"));
    assertTrue(ucPaid("sign="));
  }

  @Test
  public void blockedOrEmptyLoginIsRefused() throws Exception {
    startWithConsent();
    // A blocked account fails verification with -10104 and shows the maintenance dialog; an empty
    // parameter object fails with -10106.
    server().block(MelleRelServer.accountOf("blocked"));
    PluginTools.loginVerify("", PluginBase.assembleLoginPlatformParam("blocked", "10086", "1"));
    await(result("login", -10104));
    assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
    assertEquals("游戏正在维护中，详情请咨询客服！给您带来的不便，敬请谅解！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

    PluginTools.loginVerify("", new JSONObject());
    await(result("login", -10106));
  }

  @Test
  public void payStopsWhenTheOtherInterfaceRefusesOrFails() throws Exception {
    startWithConsent();
    login("payer");
    // An empty osdk_conf_id stops pay with -10204.
    setConfig("osdk_conf_id", "");
    Platform.invoke("platform", "pay", PAY);
    await(result("pay", -10204));

    // With no single other URL, the list is tried in turn.
    restoreConfig();
    setConfig("other_url", "");
    // A comma-separated list: /missing fails, /other then lets the payment through, and the
    // server's lines show that /missing was tried first.
    setConfig("other_urls", SERVER + "/missing, " + SERVER + "/other");
    Platform.invoke("platform", "pay", PAY);
    assertTrue(ucPaid("accountId=uc_payer"));
    assertTrue(server().received.stream().anyMatch(line -> line.startsWith("/missing")));

    // With only a failing URL left, pay ends with -10205.
    setConfig("other_urls", SERVER + "/missing");
    Platform.invoke("platform", "pay", PAY);
    await(result("pay", -10205));
  }

  @Test
  public void antiAddictionRefusalCreatesNoOrder() throws Exception {
    AppActivity activity = startWithConsent();
    List<String> orderIds = new CopyOnWriteArrayList<String>();
    // An empty account makes getOrderIdByFCM stop with -10204 and send no /order request. With
    // "acc1", an order id starting with MR reaches the callback exactly once.
    PluginTools.getOrderIdByFCM(UC, 6, 0, "gem6", "gems", "", MelleRelManager.getInstance().getGameData(), "", "r1", activity,
        (result, orderId) -> orderIds.add(orderId));
    await(result("pay", -10204));
    assertFalse(server().received.stream().anyMatch(line -> line.startsWith("/order")));

    PluginTools.getOrderIdByFCM(UC, 6, 0, "gem6", "gems", "", MelleRelManager.getInstance().getGameData(), "acc1", "r1", activity,
        (result, orderId) -> orderIds.add(orderId));
    await(result("getOrderId", 1));
    assertTrue(waitFor(() -> orderIds.size() == 1 && orderIds.get(0).startsWith("MR")));
  }

  @Test
  public void userInfoComesFromTheServer() throws Exception {
    startWithConsent();
    List<String> answers = new CopyOnWriteArrayList<String>();
    PluginTools.getUserInfo(UC, PluginBase.assembleLoginPlatformParam("u1", "10086", "1"), (ret, result) -> answers.add(ret + " " + result));
    assertTrue(waitFor(() -> answers.size() == 1));
    // The callback joins ret and result with a space, so "1 {" means ret 1, and substring(2) cuts
    // off "1 " to leave the JSON.
    assertTrue(answers.get(0).startsWith("1 {"));
    assertEquals("uc_u1", new JSONObject(answers.get(0).substring(2)).getString("accountId"));

    // For a blocked account, Lua gets login -10104 and the callback is never called, so answers
    // keeps its single entry.
    server().block(MelleRelServer.accountOf("u2"));
    PluginTools.getUserInfo(UC, PluginBase.assembleLoginPlatformParam("u2", "10086", "1"), (ret, result) -> answers.add(ret + " " + result));
    await(result("login", -10104));
    assertEquals(1, answers.size());
  }
}
