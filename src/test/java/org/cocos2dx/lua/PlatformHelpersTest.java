/*
 * Robolectric tests of the helper calls Platform offers Lua. Each one is checked through a shadow
 * of the system service or activity involved, or through StartExample's Lua log lines. In those
 * lines a delivery to Lua function N reads "function N: VALUE", and handler reference counts read
 * "retain function N: count" or "release function N: count".
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.StartExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.elvano.platform.Platform;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Each test launches AppActivity and leaves its consent dialog unanswered. */
@RunWith(RobolectricTestRunner.class)
public class PlatformHelpersTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void scriptHandlerIsRetainedUntilUnregistered() throws Exception {
    launch();
    Platform.registerScriptHandler(3);
    Platform.unregisterScriptHandler();
    // Registering retains the handler to count 1, and unregistering releases it to 0.
    assertEquals(List.of("retain function 3: 1", "release function 3: 0"), calls(3));
  }

  @Test
  public void barInfoReachesLuaOnBatteryAndNetworkChanges() throws Exception {
    launch();
    // The battery intent is sticky, so it is delivered again when initObserver later registers its
    // receiver.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
    // Handler id 0 sends nothing, so updateBarInfo reaches no Lua function.
    Platform.registerBarInfoChangeScriptHandler(0);
    Platform.updateBarInfo();
    assertTrue(lua().stream().noneMatch(line -> line.contains("battery")));

    Platform.registerBarInfoChangeScriptHandler(5);
    Platform.initObserver();
    // After initObserver, battery level 50 reaches Lua as a string, and losing the active network
    // sends netState "0".
    await("\"battery\":\"50\"");
    network().setActiveNetworkInfo(null);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    await("\"netState\":\"0\"");
    // Every bar info line goes to handler 5, the one registered last.
    assertTrue(lua().stream().filter(line -> line.contains("battery")).allMatch(line -> line.startsWith("function 5: ")));
  }

  @Test
  public void networkStateFollowsTheActiveNetwork() throws Exception {
    launch();
    // Robolectric's default active network gives 2, a connected wifi network gives 1, and no
    // active network gives 0, which also makes hasNetwork false.
    assertEquals(2, Platform.getNetworkState());
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    network().setActiveNetworkInfo(wifi);
    network().setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    assertEquals(1, Platform.getNetworkState());
    assertTrue(Platform.hasNetwork());
    network().setActiveNetworkInfo(null);
    assertEquals(0, Platform.getNetworkState());
    assertFalse(Platform.hasNetwork());
  }

  @Test
  public void orientationAndBrightnessChangeTheWindow() throws Exception {
    AppActivity activity = launch();
    Platform.setAutoOrientation();
    // 4 and 6 are Android's SCREEN_ORIENTATION_SENSOR and SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
    assertEquals(4, activity.getRequestedOrientation());
    Platform.setLandOrientation();
    assertEquals(6, activity.getRequestedOrientation());

    // System brightness 102 out of 255 is 0.4. Argument 1 sets the window to that value and
    // argument 0 sets it to 0.2.
    Settings.System.putInt(app.getContentResolver(), "screen_brightness", 102);
    Platform.setActivityBrightness(0);
    assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
    Platform.setActivityBrightness(1);
    assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
  }

  @Test
  public void openUrlAndAppDetailsStartActivities() throws Exception {
    AppActivity activity = launch();
    Platform.openURL("https://example.com/news");
    assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.com/news", view.getDataString());

    Platform.jumpMyAppDetail();
    Intent details = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
    // The settings intent targets this app's own package through a package: URI.
    assertEquals("package:com.elvano.game", details.getDataString());
  }

  @Test
  public void logFollowsTheSwitch() {
    // Needs no activity. Logging goes to tag "L" only while the switch is on, and the switch is
    // left off afterwards.
    Platform.setLog(false);
    Platform.log("hidden");
    Platform.setLog(true);
    Platform.log("shown");
    Platform.setLog(false);
    assertEquals(List.of("shown"), logs("L"));
  }

  @Test
  public void packageNameAndStorageDirs() throws Exception {
    AppActivity activity = launch();
    assertEquals("com.elvano.game", Platform.getPackageName());
    assertEquals(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), Platform.getExternalStorageDir());
    assertEquals(activity.getExternalFilesDirs(null)[0].getAbsolutePath(), Platform.getPackageStorageDir());
  }

  @Test
  public void deviceInfo() throws Exception {
    launch();
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // 2048 MiB and 512 MiB in bytes; the Platform calls report them as 2048 and 512.
    memory.totalMem = 2048L << 20;
    memory.availMem = 512L << 20;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    assertEquals(2048, Platform.getDeviceTotalMemory());
    assertEquals(512, Platform.getDeviceAvailMemory());
    assertEquals(Build.MODEL, Platform.getDeviceType());
    // Only >= 0 is checked, because the per-core frequency files may be absent here, which gives
    // 0.
    assertTrue(Platform.getDeviceCPUMaxFreqKHz() >= 0);

    File file = folder.newFile();
    Files.writeString(file.toPath(), "cpu0\n  2000000 \nMemFree:   2048 kB\n");
    String missing = new File(folder.getRoot(), "missing").getPath();
    assertEquals("2000000", Platform.getDeviceInfoByLine(file.getPath(), 2));
    assertEquals("", Platform.getDeviceInfoByLine(file.getPath(), 4));
    // A missing file gives "" by line number and 0 by prefix.
    assertEquals("", Platform.getDeviceInfoByLine(missing, 1));
    assertEquals(2048, Platform.getDeviceInfoByPreStr(file.getPath(), "MemFree:"));
    assertEquals(0, Platform.getDeviceInfoByPreStr(missing, "MemFree:"));
  }

  @Test
  public void saveImageToGalleryOfAMissingFileFails() throws Exception {
    launch();
    assertFalse(Platform.saveImageToGallery(new File(folder.getRoot(), "missing.png").getPath()));
  }

  @Test
  public void simulatorIsToldByBuildTraits() throws Exception {
    launch();
    assertFalse(Platform.isSimulator());
    // Robolectric's default build traits count as a device; a fingerprint of this generic emulator
    // form makes isSimulator true.
    ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
    assertTrue(Platform.isSimulator());
  }

  @Test
  public void permissionResultReachesLua() throws Exception {
    AppActivity activity = launch();
    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    shadowOf(app).denyPermissions(permission);
    assertFalse(Platform.hasPermission(permission));
    shadowOf(app).grantPermissions(permission);
    assertTrue(Platform.hasPermission(permission));

    Platform.requestPermission(permission, 9);
    // The request goes out with code 1 whatever Lua id is passed; 9 only selects the Lua function.
    assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    Intent granted = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { permission })
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { 0 });
    // Robolectric delivers permission results through the started-for-result intent, and these
    // extras mark the permission granted (0).
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, granted);
    Platform.requestPermission(permission, 9);
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    // Each request retains handler 9, sends result 1 when granted or 0 when cancelled, then
    // releases the handler.
    assertEquals(List.of("retain function 9: 1", "function 9: {\"result\":1}", "release function 9: 0",
        "retain function 9: 1", "function 9: {\"result\":0}", "release function 9: 0"), calls(9));
  }

  private static List<String> calls(int luaFunctionId) {
    // Matches "function N:", so retain and release lines count too, while "function 1:" does not
    // match "function 10:".
    return lua().stream().filter(line -> line.contains("function " + luaFunctionId + ":")).collect(Collectors.toList());
  }

  private ShadowConnectivityManager network() {
    // Shadow of the connectivity service, used to set or clear the active network.
    return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
  }
}
