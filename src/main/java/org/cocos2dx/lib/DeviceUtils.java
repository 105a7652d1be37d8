/*
 * Answers the game's hardware queries from the Android framework and from text files under /proc
 * and /sys. Every file read goes through readLines, so all queries share one rule: a missing or
 * empty file yields no lines, and callers turn that into "", 0 or a skipped core.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The game's device queries. Files under /proc and /sys are read as text; a missing or unreadable
 * file gives an empty or zero answer.
 */
public class DeviceUtils {
  /**
   * The arguments are the core index and then the file name, so core 2 with "cpuinfo_max_freq"
   * gives /sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_max_freq.
   */
  private static final String CPU_FREQ = "/sys/devices/system/cpu/cpu%d/cpufreq/%s";

  public static String getDeviceType() {
    return Build.MODEL;
  }

  /**
   * The processor's name and its speed (BogoMIPS or MHz) as /proc/cpuinfo gives them.
   */
  public static String[] getCpuInfo() {
    // Each slot keeps the first line that matches it, so later lines never overwrite it, and a
    // slot with no match stays "".
    String[] cpuInfo = { "", "" };
    for (String line : readLines("/proc/cpuinfo")) {
      int colon = line.indexOf(':');
      if (colon < 0) {
        continue;
      }
      // Trimming the key drops the spaces or tabs before the colon. The value is cut at the first
      // colon only, so a value that holds colons stays whole.
      String key = line.substring(0, colon).trim();
      String value = line.substring(colon + 1).trim();
      if (cpuInfo[0].isEmpty() && (key.equals("Hardware") || key.equals("model name") || key.equals("Processor"))) {
        cpuInfo[0] = value;
      } else if (cpuInfo[1].isEmpty() && (key.equalsIgnoreCase("BogoMIPS") || key.equals("cpu MHz"))) {
        cpuInfo[1] = value;
      }
    }
    return cpuInfo;
  }

  public static String getMaxCpuFreq() {
    return getDeviceInfoByLine(String.format(CPU_FREQ, 0, "cpuinfo_max_freq"), 1);
  }

  public static String getMinCpuFreq() {
    return getDeviceInfoByLine(String.format(CPU_FREQ, 0, "cpuinfo_min_freq"), 1);
  }

  public static String getCurCpuFreq() {
    return getDeviceInfoByLine(String.format(CPU_FREQ, 0, "scaling_cur_freq"), 1);
  }

  /**
   * The highest cpuinfo_max_freq among the cores, in kHz.
   */
  public static int getDeviceCPUMaxFreqKHz() {
    int maxFreq = 0;
    // A core with no file yields "", which parseInt rejects, so that core is skipped; if every
    // core is missing, the result is 0.
    for (int core = 0; core < Runtime.getRuntime().availableProcessors(); core++) {
      try {
        maxFreq = Math.max(maxFreq, Integer.parseInt(getDeviceInfoByLine(String.format(CPU_FREQ, core, "cpuinfo_max_freq"), 1)));
      } catch (NumberFormatException e) {
        // this core gives no frequency
      }
    }
    return maxFreq;
  }

  /**
   * Available memory in KB.
   */
  public static long getAvailMemory(Context context) {
    // Integer division truncates, so 1536 bytes report as 1.
    return memoryInfo(context).availMem / 1024L;
  }

  /**
   * Total memory in bytes.
   */
  public static long getDeviceTotalMemory(Context context) {
    return memoryInfo(context).totalMem;
  }

  /**
   * Line lineNum (counting from 1) of the file, trimmed; empty when the file or the line is missing.
   */
  public static String getDeviceInfoByLine(String path, int lineNum) {
    String[] lines = readLines(path);
    return lineNum >= 1 && lineNum <= lines.length ? lines[lineNum - 1].trim() : "";
  }

  /**
   * The number on the first line that starts with preStr, e.g. 2048 for "MemFree:  2048 kB";
   * 0 when no such line holds a number.
   */
  public static long getDeviceInfoByPreStr(String path, String preStr) {
    for (String line : readLines(path)) {
      if (line.startsWith(preStr)) {
        // The regex skips non-digits after the prefix and keeps the first run of digits. If there
        // are no digits, \D* takes everything and the group is empty, giving 0. A run of digits
        // too long for a long makes parseLong throw.
        String digits = line.substring(preStr.length()).replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
      }
    }
    return 0;
  }

  private static ActivityManager.MemoryInfo memoryInfo(Context context) {
    // A new MemoryInfo is filled on every call, so nothing is cached between queries.
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
    return info;
  }

  private static String[] readLines(String path) {
    StringBuilder text = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
      String line;
      while ((line = reader.readLine()) != null) {
        text.append(line).append('\n');
      }
    } catch (IOException e) {
      return new String[0];
    }
    // split drops trailing empty strings and the length check covers an empty file, so an empty or
    // blank-only file gives an empty array rather than one "" entry.
    return text.length() == 0 ? new String[0] : text.toString().split("\n");
  }
}
