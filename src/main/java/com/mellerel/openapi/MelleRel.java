/*
 * init stores the activity and listener, loads the bundled config once, and either reports a
 * stored privacy consent or shows a dialog; consent leads to passPAStatus, which builds every
 * configured plugin by reflection and starts it. After that, invoke routes the game's module and
 * function names to the current plugin with the shared GameData, or sends stats straight to the
 * server, and the typed queries all read one plugin answer. Results return through
 * CallBackListenerManager to the listener, so init must run first for anything to reach the game.
 */
package com.mellerel.openapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.elvano.su.platform.utils.BasePlugin;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.IHttpRequestJsonCallBack;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.MelleRelUrlManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.PlatformConfig;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.util.MelleRelLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Scanner;

/**
 * The MelleRel SDK's entry: init asks for privacy consent and then starts the channel plugins;
 * invoke hands the game's calls on to them; every result reaches the listener given to init.
 */
public class MelleRel {
    private static final String TAG = "MelleRel";
    private static final String CONFIG_FILE = "mellerel_config.json";
    private static final String PREFERENCES = "mellerel";
    private static final String PA_STATUS = "pa_status";
    /**
     * Set only after both configs load; a failed load leaves it false, so the next init reads the
     * file again.
     */
    private static boolean configLoaded = false;

    /**
     * A consent kept from an earlier start is reported at once, before init returns; otherwise a
     * dialog asks for it.
     */
    public static void init(final Activity activity, OnMelleRelListener listener) {
        // Both are set before loading, so even a config error reaches this listener.
        MelleRelManager.getInstance().setActivity(activity);
        CallBackListenerManager.getInstance().setListener(listener);
        try {
            loadConfig(activity);
        } catch (Exception e) {
            // A missing asset, an empty file, bad JSON or a config without a "plugins" object all
            // end here; init stops and no dialog appears.
            CallBackListenerManager.getInstance().callPlatformInitResult("config error|" + e, -10011);
            return;
        }
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
        // Only a stored true skips the dialog; a refusal is stored as false, so the dialog returns
        // at the next init.
        if (preferences.getBoolean(PA_STATUS, false)) {
            passPAStatus(activity);
            return;
        }
        // Not cancelable, so back or outside taps cannot dismiss it and one of the two buttons
        // decides.
        new AlertDialog.Builder(activity).setTitle("隐私协议").setMessage("请阅读并同意隐私协议后开始游戏").setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(PA_STATUS, true).apply();
                        passPAStatus(activity);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(PA_STATUS, false).apply();
                        // A refusal reports code 0 and starts no plugin.
                        CallBackListenerManager.getInstance().callPAStatusResult("拒绝隐私协议", 0);
                    }
                }).show();
    }

    /**
     * Synchronized with the flag check, so two concurrent inits read the file once.
     */
    private static synchronized void loadConfig(Activity activity) throws Exception {
        if (!configLoaded) {
            // The \A delimiter makes next() return the whole stream as one token; an empty file
            // throws, which init reports as a config error.
            Scanner scanner = new Scanner(activity.getAssets().open(CONFIG_FILE), "UTF-8").useDelimiter("\\A");
            JSONObject config = new JSONObject(scanner.next());
            scanner.close();
            PlatformConfig.getInstance().load(config);
            // getJSONObject throws when "plugins" is missing or not an object, leaving
            // configLoaded false.
            SdkConfig.getInstance().load(config.getJSONObject("plugins"));
            configLoaded = true;
        }
    }

    /**
     * Reports the consent, then loads each configured plugin by its class name and starts it.
     */
    private static void passPAStatus(Activity activity) {
        // Consent is reported before any plugin starts, so the game hears it ahead of any plugin
        // init result.
        CallBackListenerManager.getInstance().callPAStatusResult("同意隐私协议", 1);
        for (String name : SdkConfig.getInstance().getPluginNames()) {
            try {
                // Each name must be a class with a static no-argument getInstance that returns a
                // BasePlugin; invoke(null) calls it statically.
                BasePlugin plugin = (BasePlugin) Class.forName(name).getMethod("getInstance").invoke(null);
                // Set before init runs, so calls made during init already find it; with several
                // names the last one wins.
                MelleRelManager.getInstance().setPlugin(plugin);
                plugin.init(activity);
            } catch (Exception e) {
                // Reports -10011 for this plugin and moves on; if init itself threw, the plugin
                // stays set as current.
                CallBackListenerManager.getInstance().callPlatformInitResult("plugin " + name + " failed|" + e, -10011);
            }
        }
    }

    public static void openLog(boolean isOpen) {
        MelleRelLog.isOpen = isOpen;
    }

    /**
     * "platform" calls go to the plugin with the shared GameData, params merged in; "stats"
     * reportCustomData goes to the server once init has succeeded and is dropped before that.
     */
    public static void invoke(String moduleName, String funcName, HashMap<String, String> params) {
        GameData gameData = MelleRelManager.getInstance().getGameData();
        BasePlugin plugin = MelleRelManager.getInstance().getPlugin();
        if (moduleName.equals("platform") && plugin != null) {
            if (params != null) {
                // Params merge into the shared GameData before dispatch, so the plugin sees this
                // call's values plus anything left from earlier calls.
                gameData.putAll(params);
            }
            // An unknown function name leaves the switch and reaches the unsupported log below.
            switch (funcName) {
                case "login":
                    plugin.loginMode2(gameData);
                    return;
                case "pay":
                    // Missing fields take defaults: amount 0, goodsCount "1", fromSdcengine 0;
                    // e.g. " 600 " parses to 600 after trimming, while "6.00" gives 0.
                    plugin.pay(toInt(gameData.getData("amount", "0")), gameData.getData("goodsId", ""), gameData.getData("goodsName", ""),
                            gameData.getData("goodsCount", "1"), gameData.getData("productDesc", ""), gameData.getData("extrasParams", ""),
                            gameData.getData("extra", ""), gameData.getData("orientation", ""), toInt(gameData.getData("fromSdcengine", "0")), gameData);
                    return;
                case "logout":
                    plugin.logout(gameData);
                    return;
                case "exit":
                    plugin.exit(gameData);
                    return;
                case "createRole":
                    plugin.onCreatRole(gameData);
                    return;
                case "enterGame":
                    plugin.onEnterGame(gameData);
                    return;
                case "levelUp":
                    plugin.onLevelUp(gameData);
                    return;
                case "checkVersion":
                    plugin.checkVersion();
                    return;
            }
        } else if (moduleName.equals("stats") && funcName.equals("reportCustomData")) {
            // The flag is set only by an init result with code 1, so stats sent earlier are lost,
            // not queued.
            if (!MelleRelManager.getInstance().isInitSuccess()) {
                MelleRelLog.e(TAG, "init has not succeeded, stats dropped: " + params);
                return;
            }
            // These params are not merged into GameData; the answer is only logged in debug, and a
            // failure is not reported to the game.
            new MelleRelHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, MelleRelUrlManager.getInstance().getUrl("stats_url"), params,
                    new IHttpRequestJsonCallBack() {
                        @Override
                        public void callBack(JSONObject json) {
                            MelleRelLog.d(TAG, "stats answered: " + json);
                        }
                    });
            return;
        }
        // Also reached by a platform call made before any plugin is set.
        MelleRelLog.e(TAG, moduleName + "." + funcName + " is not supported by this build");
    }

    public static boolean invokeBool(String moduleName, String funcName, HashMap<String, String> params) {
        // Every typed query ignores params and asks answer; a null or non-Boolean answer gives
        // false.
        return Boolean.TRUE.equals(answer(moduleName, funcName));
    }

    public static float invokeFloat(String moduleName, String funcName, HashMap<String, String> params) {
        Object answer = answer(moduleName, funcName);
        return answer instanceof Number ? ((Number) answer).floatValue() : 0;
    }

    public static int invokeInt(String moduleName, String funcName, HashMap<String, String> params) {
        Object answer = answer(moduleName, funcName);
        // An unsupported query gives 0, the same value a plugin may return, so 0 alone does not
        // tell them apart.
        return answer instanceof Number ? ((Number) answer).intValue() : 0;
    }

    public static String invokeString(String moduleName, String funcName, HashMap<String, String> params) {
        Object answer = answer(moduleName, funcName);
        // null becomes ""; e.g. a logout type of 2 gives "2".
        return answer == null ? "" : answer.toString();
    }

    public static Object invokeObject(String moduleName, String funcName, HashMap<String, String> params) {
        return answer(moduleName, funcName);
    }

    /**
     * The plugin's answer to a query, or null for a query that this build does not support.
     */
    private static Object answer(String moduleName, String funcName) {
        BasePlugin plugin = MelleRelManager.getInstance().getPlugin();
        // getLogoutType is the only query answered, and only once a plugin is set.
        if (moduleName.equals("platform") && funcName.equals("getLogoutType") && plugin != null) {
            return plugin.getLogoutType();
        }
        MelleRelLog.e(TAG, moduleName + "." + funcName + " is not supported by this build");
        return null;
    }

    private static int toInt(String value) {
        try {
            // Surrounding spaces are allowed, e.g. " 12 " gives 12; decimals, empty text or values
            // beyond int range give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
