/*
 * Packs the request fields into a form map and posts them through MelleRelComImpl.request under a
 * config URL key; the answer comes back on the main thread as a status plus either the data or the
 * message text.
 */
package com.elvano.su.platform.utils;

import android.content.Context;

import com.mellerel.bcore.platform.internal.callback.IVerifyCallback;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.platform.IVerifyCallBack;
import com.mellerel.framework.platform.MelleRelComImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The MelleRel server's anti-addiction and user-info interfaces.
 */
public class DomainComImpl {
    /**
     * Every field is sent as the string given, amount included; the caller's callback gets
     * request's (ret, result) unchanged.
     */
    public static void checkPayFcm(String accountId, String osdkUserId, String amount, String roleId, Context context, IVerifyCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account_id", accountId);
        params.put("osdk_user_id", osdkUserId);
        params.put("amount", amount);
        params.put("role_id", roleId);
        MelleRelComImpl.request("fcm_url", params, callBack);
    }

    public static void getUserInfo(String jarName, String token, final IVerifyCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // A jarName not in the plugin config sends an empty sdk_id instead of failing.
        params.put("sdk_id", SdkConfig.getInstance().getSdkIdByName(jarName));
        params.put("token", token);
        // Adapts the framework callback to the bcore callback type, so callers on that side see
        // onFinish with the same code and text.
        MelleRelComImpl.request("user_info_url", params, new IVerifyCallBack() {
            @Override
            public void callBack(int ret, String result) {
                callback.onFinish(ret, result);
            }
        });
    }
}
