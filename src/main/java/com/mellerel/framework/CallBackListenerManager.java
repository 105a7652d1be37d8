/*
 * Every public call method funnels into result, which builds the JSON, logs it through MelleRelLog
 * and, if a listener is set, delivers it under module "platform". The init result also records
 * success in MelleRelManager, and that flag gates stats reporting in MelleRel.invoke.
 */
package com.mellerel.framework;

import com.mellerel.framework.util.MelleRelLog;
import com.mellerel.openapi.OnMelleRelListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns each result into ("platform", func, {"code":…,"msg":…[,"type":…][,"orderId":…]}) for the
 * listener that MelleRel.init was given.
 */
public class CallBackListenerManager {
    private static final CallBackListenerManager instance = new CallBackListenerManager();
    /**
     * Set by MelleRel.init; until then results are only logged, and a later set replaces the
     * earlier listener.
     */
    private OnMelleRelListener listener;

    public static CallBackListenerManager getInstance() {
        return instance;
    }

    public void setListener(OnMelleRelListener listener) {
        this.listener = listener;
    }

    public void callPAStatusResult(String msg, int code) {
        result("checkPAStatus", msg, code, null, null);
    }

    public void callPlatformInitResult(String msg, int code) {
        // Only code 1 counts as success; any other code, including the -10011 that MelleRel sends
        // on a config or plugin failure, clears the flag.
        MelleRelManager.getInstance().setInitSuccess(code == 1);
        result("init", msg, code, null, null);
    }

    public void callCheckVersionResult(String msg, int code, int type) {
        // The type goes in as a number; e.g. code 1 and type 2 give {"code":1,"msg":…,"type":2}.
        result("checkVersion", msg, code, "type", type);
    }

    public void callLoginResult(String msg, int code) {
        result("login", msg, code, null, null);
    }

    public void callPayResult(String msg, int code) {
        result("pay", msg, code, null, null);
    }

    public void callGetOrderIdSuccessResult(String msg, int code, String orderId) {
        result("getOrderId", msg, code, "orderId", orderId);
    }

    public void callLogoutResult(String msg, int code) {
        result("logout", msg, code, null, null);
    }

    /**
     * The same "logout" event as the two-argument form, with a numeric type field added.
     */
    public void callLogoutResult(String msg, int code, int type) {
        result("logout", msg, code, "type", type);
    }

    public void callExitGameResult(String msg, int code) {
        result("exit", msg, code, null, null);
    }

    private void result(String funcName, String msg, int code, String extraKey, Object extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            if (extraKey != null) {
                // extra is put as given, so an orderId stays a string and a type stays a number.
                json.put(extraKey, extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MelleRelLog.d("MelleRel", funcName + " result: " + json);
        // Delivery is synchronous on the caller's thread; a result reported before the listener is
        // set is lost.
        if (listener != null) {
            listener.onMelleRel("platform", funcName, json.toString());
        }
    }
}
