/*
 * Turns a plugin's payment, login and user-info requests into MelleRel service calls, and routes
 * each outcome either to a callback the caller passes in or to the shared CallBackListenerManager
 * and PlatformCallback singletons. Order creation gathers server, role, account and device fields
 * from GameData and asks MelleRelComImpl for an order id; on success it hands back a report pay id
 * together with that order id. One order variant first runs a pay check through DomainComImpl and
 * creates the order only if that check returns 1. Login and user-info both turn a JSON object into
 * a token before verifying it, and both handle result code 26 specially by reporting a fixed login
 * failure and showing a dialog. All work is asynchronous, so results arrive only through
 * callbacks.
 */
package com.elvano.su.platform.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.internal.callback.IVerifyCallback;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.IHttpRequestJsonCallBack;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.MelleRelUrlManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.platform.IGetOrderIdCallBack;
import com.mellerel.framework.platform.IVerifyCallBack;
import com.mellerel.framework.platform.MelleRelComImpl;
import com.mellerel.framework.util.DeviceUtil;
import com.elvano.bcore.base.BCoreLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that bridge a platform plugin's order, login and user-info requests to the
 * MelleRel services and report results through the SDK callbacks.
 */
public class PluginTools extends BaseTools {
    /**
     * Builds an order request from GameData and the device id, then calls
     * MelleRelComImpl.getOrderId. Only ret 1 counts as success: the global listener is told first,
     * then callBack gets the pay id and the order id. Any other ret goes to the global pay-result
     * listener, and callBack is not called.
     */
    public static void getOrderId(final String jarName, final int amount, final int ext1, final String ext2, final String ext3, final String ext4,
                                  GameData gameData, final IOrderIdSuccessCallBack callBack) {
        String sdkId = SdkConfig.getInstance().getSdkIdByName(jarName);
        String serverId = gameData.getServerId();
        String device_id = DeviceUtil.getDeviceID(MelleRelManager.getInstance().getActivity());
        String roleCode = gameData.getRoleId();
        // order time in seconds
        String order_time = "" + System.currentTimeMillis() / 1000L;
        String accountId = gameData.getAccountId();
        MelleRelComImpl.getOrderId(amount, accountId, sdkId, serverId, ext1, device_id, ext2, ext3, roleCode, order_time, ext4, new IGetOrderIdCallBack() {
            @Override
            public void callBack(int ret, String result, String orderId) {
                if (1 == ret) {
                    CallBackListenerManager.getInstance().callGetOrderIdSuccessResult(result, ret, orderId);
                    // The id reported to the caller is derived from ext2 and the raw server
                    // result, not from orderId.
                    String report_payid = getRelPid(ext2, result);
                    callBack.onSuccess(report_payid, orderId);
                } else {
                    CallBackListenerManager.getInstance().callPayResult(result, ret);
                }
            }
        });
    }

    /**
     * Runs the same order flow as getOrderId, but only after checkPayFcm passes. The check gets
     * the amount as a decimal string (600 becomes "600"), the two fcm ids and the GameData osdk
     * user id. GameData is read only after the check succeeds, so the order uses its values as
     * they are at that moment, not as they were when this method was called.
     */
    public static void getOrderIdByFCM(final String jarName, final int amount, final int ext1, final String ext2, final String ext3, final String ext4,
                                       final GameData gameData, final String fcm_account_id, String fcm_role_id, Context context, final IOrderIdSuccessCallBack callBack) {
        DomainComImpl.checkPayFcm(fcm_account_id, gameData.getOsdkUserId(), amount + "", fcm_role_id, context, new IVerifyCallBack() {
            @Override
            public void callBack(int ret, String result) {
                if (ret == 1) {
                    String sdkId = SdkConfig.getInstance().getSdkIdByName(jarName);
                    String serverId = gameData.getServerId();
                    String device_id = DeviceUtil.getDeviceID(MelleRelManager.getInstance().getActivity());
                    String roleCode = gameData.getRoleId();
                    String order_time = "" + System.currentTimeMillis() / 1000L;
                    String accountId = gameData.getAccountId();
                    MelleRelComImpl.getOrderId(amount, accountId, sdkId, serverId, ext1, device_id, ext2, ext3, roleCode, order_time, ext4, new IGetOrderIdCallBack() {
                        @Override
                        public void callBack(int ret, String result, String orderId) {
                            if (1 == ret) {
                                CallBackListenerManager.getInstance().callGetOrderIdSuccessResult(result, ret, orderId);
                                String report_payid = getRelPid(ext2, result);
                                callBack.onSuccess(report_payid, orderId);
                            } else {
                                CallBackListenerManager.getInstance().callPayResult(result, ret);
                            }
                        }
                    });
                } else {
                    // A failed check is reported as a pay result with code -10204 and a fixed
                    // message. No order is requested and the caller's callBack is not invoked.
                    CallBackListenerManager.getInstance().callPayResult("防沉迷拦截支付", -10204);
                }
            }
        });
    }

    /**
     * A null or empty json reports -10106, and an empty generated token reports -10107; otherwise
     * the token is verified for sdkId. Every ret except 26 is forwarded unchanged to the login
     * listener.
     */
    public static void loginVerify(final String sdkId, JSONObject json) {
        if (json != null && json.length() > 0) {
            String token = MelleRelComImpl.generateTokenEx(json.toString());
            if (TextUtils.isEmpty(token)) {
                CallBackListenerManager.getInstance().callLoginResult("login verify token is empty", -10107);
                return;
            }

            MelleRelComImpl.loginVerify(sdkId, token, new IVerifyCallBack() {
                @Override
                public void callBack(int ret, String result) {
                    // Code 26 skips the login listener. Instead PlatformCallback receives a fixed
                    // failure with -10104, and an alert is shown on the activity held by
                    // MelleRelManager.
                    if (26 != ret) {
                        CallBackListenerManager.getInstance().callLoginResult(result, ret);
                    } else {
                        // Building or showing the dialog can throw. The exception is printed and
                        // swallowed, and the loginResult failure has already been sent by then.
                        try {
                            BCoreLog.d("防拉人===");
                            BCoreLog.d("ret=" + ret + ", result=" + result);
                            PlatformCallback.getInstance().loginResult("登陆失败|防拉人限制===", -10104);
                            new AlertDialog.Builder(MelleRelManager.getInstance().getActivity()).setMessage("游戏正在维护中，详情请咨询客服！给您带来的不便，敬请谅解！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        // The button only logs; the dialog's default
                                        // positive-button handling closes it.
                                        public void onClick(DialogInterface dialog, int which) {
                                            BCoreLog.d("onClick===");
                                        }
                                    }).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } else {
            CallBackListenerManager.getInstance().callLoginResult("login verify json is empty", -10106);
        }
    }

    /**
     * Works like loginVerify, but verifies through DomainComImpl with jarName and returns results
     * to verifyCallBack. On null or empty json, or an empty token, it only logs, so verifyCallBack
     * is never called in those cases.
     */
    public static void getUserInfo(String jarName, JSONObject json, final IVerifyCallBack verifyCallBack) {
        if (json != null && json.length() > 0) {
            String token = MelleRelComImpl.generateTokenEx(json.toString());
            if (TextUtils.isEmpty(token)) {
                BCoreLog.d("login verify token is empty");
                return;
            }

            DomainComImpl.getUserInfo(jarName, token, new IVerifyCallback() {
                @Override
                public void onFinish(int ret, String result) {
                    // Ret 26 never reaches verifyCallBack; it triggers the same -10104 login
                    // failure and alert as loginVerify.
                    if (26 != ret) {
                        verifyCallBack.callBack(ret, result);
                    } else {
                        try {
                            BCoreLog.d("防拉人===");
                            BCoreLog.d("ret=" + ret + ", result=" + result);
                            PlatformCallback.getInstance().loginResult("登陆失败|防拉人限制===", -10104);
                            new AlertDialog.Builder(MelleRelManager.getInstance().getActivity()).setMessage("游戏正在维护中，详情请咨询客服！给您带来的不便，敬请谅解！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            BCoreLog.d("onClick===");
                                        }
                                    }).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } else {
            BCoreLog.d("login verify json is empty");
        }
    }

    /**
     * POSTs bundle to the other-info endpoint and unwraps the JSON reply before passing it to
     * callback.
     */
    public static void getOtherInfo(Map<String, String> bundle, final IOtherJsonCallBack callback) {
        IHttpRequestJsonCallBack jsonCallBack = new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject json) {
                // A status other than 1 passes status and msg straight through. With status 1 the
                // caller gets the "data" object serialized as a string:
                // {"status":1,"msg":"ok","data":{"a":2}} yields (1, "{"a":2}").
                if (json != null && json.length() > 0) {
                    try {
                        int ret = json.getInt("status");
                        String msg = json.getString("msg");
                        if (ret != 1) {
                            callback.onCallBack(ret, msg);
                            return;
                        }
                        json = json.getJSONObject("data");
                        msg = json.toString();
                        callback.onCallBack(ret, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onCallBack(-10205, getExceptionInfo(e));
                    }
                } else {
                    // A null or empty reply goes to the global pay-result listener with -10205
                    // instead of to callback.
                    CallBackListenerManager.getInstance().callPayResult("pay json is empty", -10205);
                }
            }
        };
        // A single configured URL takes priority; only when it is empty is the request sent to the
        // URL list from getOtherUrls.
        String url = MelleRelUrlManager.getInstance().getOtherUrl();
        if (!TextUtils.isEmpty(url)) {
            new MelleRelHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, url, bundle, jsonCallBack);
        } else {
            String[] urls = MelleRelUrlManager.getInstance().getOtherUrls();
            new MelleRelHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, urls, bundle, jsonCallBack);
        }
    }
}
