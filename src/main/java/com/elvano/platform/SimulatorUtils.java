/*
 * Returns true as soon as any one emulator trait matches, so a single hit is enough and the
 * device's other traits are not weighed.
 */
package com.elvano.platform;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Tells an emulator from a device by the traits emulators leave in android.os.Build and in the
 * network operator's name.
 */
public class SimulatorUtils {
  public static boolean isSimulator(Context context) {
    // getSystemService may give null; the operator-name test then drops out and the Build tests
    // still decide.
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // The tests are joined by ||, so evaluation stops at the first match; the brand test counts
    // only when the device also starts with "generic".
    return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
        || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
        || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
        || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        || (manager != null && "android".equalsIgnoreCase(manager.getNetworkOperatorName()));
  }
}
