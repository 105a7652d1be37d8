/*
 * Robolectric tests of init failures: refused consent, a gameid that is not a number or that init
 * rejects, and a later successful retry through melleRelInit.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.StartExample.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;

import com.elvano.platform.Platform;
import com.mellerel.framework.data.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {
  private static void setGameId(String gameId) {
    // Writes into the config map of com.mellerel.foruc.PluginImpl. The tests call this after
    // launch and before consent, so the delayed init reads the new value.
    SdkConfig.getInstance().getMapByName("com.mellerel.foruc.PluginImpl").put("gameid", gameId);
  }

  @Test
  public void refusedConsentStartsNoPlugin() throws Exception {
    launch();
    answer(AlertDialog.BUTTON_NEGATIVE);
    await(result("checkPAStatus", 0));
    idle(3);
    // Refusing consent leaves isUseSdk true and produces no init result and no UCGameSdk log.
    assertTrue(Platform.isUseSdk());
    assertFalse(lua().toString().contains("\"funcName\":\"init\""));
    assertTrue(logs("UCGameSdk").isEmpty());
  }

  @Test
  public void gameIdThatIsNoIntFailsInit() throws Exception {
    launch();
    setGameId("abc");
    answer(AlertDialog.BUTTON_POSITIVE);
    idle(2);
    await(result("init", -10012));
  }

  @Test
  public void failedUcInitOpensTheLogAndMelleRelInitRetries() throws Exception {
    launch();
    setGameId("0");
    answer(AlertDialog.BUTTON_POSITIVE);
    idle(2);
    // Gameid "0" is a number, but init fails with -10014; the plugin then answers login, logout
    // and exit with its own codes.
    await(result("init", -10014));

    // Until UC has initialised, the plugin answers with its own codes.
    Platform.invoke("platform", "login", "{}");
    await(result("login", -10102));
    Platform.invoke("platform", "logout", "{}");
    await(result("logout", -10302));
    Platform.invoke("platform", "exit", "{}");
    await(result("exit", -10401));
    // Exit still writes to the "uc" log tag even though init failed.
    assertTrue(logs("uc").contains("exit"));

    setGameId("10086");
    // melleRelInit runs init again, reads the new gameid and now reports code 1.
    Platform.melleRelInit();
    idle(2);
    await(result("init", 1));
  }
}
