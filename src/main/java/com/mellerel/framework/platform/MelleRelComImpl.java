/*
 * Each public call builds a form map and goes through request, which finds the URL by config key,
 * posts via MelleRelHttpApi and reduces the JSON answer to a status and one string. Wrapper
 * callbacks then take what they need from that string: getOrderId extracts order_id, and
 * loginVerify stores the account in the shared GameData. All callbacks run on the main thread.
 */
package com.mellerel.framework.platform;

import android.text.TextUtils;

import com.mellerel.framework.IHttpRequestJsonCallBack;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.MelleRelUrlManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The MelleRel server's order and login interfaces.
 */
public class MelleRelComImpl {
    /**
     * Maps arguments to the server's field names, e.g. accountId to usr_upname and serverId to
     * domainCom_id; amount and ext1 go as decimal text.
     */
    public static void getOrderId(int amount, String accountId, String sdkId, String serverId, int ext1, String device_id, String ext2, String ext3,
                                  String roleCode, String order_time, String ext4, final IGetOrderIdCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("amount", String.valueOf(amount));
        params.put("usr_upname", accountId);
        params.put("sdk_id", sdkId);
        params.put("domainCom_id", serverId);
        params.put("ext1", String.valueOf(ext1));
        params.put("device_id", device_id);
        params.put("ext2", ext2);
        params.put("ext3", ext3);
        params.put("roleCode", roleCode);
        params.put("order_time", order_time);
        params.put("ext4", ext4);
        request("order_url", params, new IVerifyCallBack() {
            @Override
            public void callBack(int ret, String result) {
                // On status 1 the result is read as JSON for order_id, "" if absent or if the text
                // is a message rather than an object; any other status gives an empty order id.
                callBack.callBack(ret, result, ret == 1 ? parse(result).optString("order_id") : "");
            }
        });
    }

    /**
     * The token that carries the login data to the server: the data in Base64, "" for no data.
     */
    public static String generateTokenEx(String data) {
        // E.g. "abc" gives "YWJj"; null and "" both give an empty token.
        return TextUtils.isEmpty(data) ? "" : StringUtil.toBase64fromString(data);
    }

    /**
     * A verified account is kept in GameData (accountId, osdkUserId, and the whole answer as
     * loginData) before the callback hears of it.
     */
    public static void loginVerify(String sdkId, String token, final IVerifyCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sdk_id", sdkId);
        params.put("token", token);
        request("login_verify_url", params, new IVerifyCallBack() {
            @Override
            public void callBack(int ret, String result) {
                // Only status 1 touches GameData; a failed verify leaves any earlier account in
                // place.
                if (ret == 1) {
                    JSONObject account = parse(result);
                    GameData gameData = MelleRelManager.getInstance().getGameData();
                    // optString gives "" for a missing field, so a success without accountId
                    // replaces the stored one with "".
                    gameData.setAccountId(account.optString("accountId"));
                    gameData.setOsdkUserId(account.optString("osdkUserId"));
                    gameData.setLoginData(result);
                }
                callBack.callBack(ret, result);
            }
        });
    }

    /**
     * Posts to the URL that the config names by urlKey. The callback gets the answer's status, with
     * its "data" as a JSON string when the status is 1 and its "msg" otherwise; no answer gives -1.
     */
    public static void request(String urlKey, Map<String, String> params, final IVerifyCallBack callBack) {
        new MelleRelHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST, MelleRelUrlManager.getInstance().getUrl(urlKey), params,
                new IHttpRequestJsonCallBack() {
                    @Override
                    public void callBack(JSONObject json) {
                        // A null answer means every URL failed; -1 stands for no answer at all.
                        if (json == null) {
                            callBack.callBack(-1, "server json is empty");
                            return;
                        }
                        // A missing or non-numeric status reads as 0.
                        int ret = json.optInt("status");
                        JSONObject data = json.optJSONObject("data");
                        // E.g. {"status":1,"data":{"order_id":"9"}} gives (1, {"order_id":"9"} as
                        // text), and {"status":0,"msg":"x"} gives (0, "x"); status 1 without a
                        // data object passes the msg text, "" if absent.
                        callBack.callBack(ret, ret == 1 && data != null ? data.toString() : json.optString("msg"));
                    }
                });
    }

    /**
     * Does not throw: text that is not a JSON object gives an empty object, so later optString
     * lookups fall back to "".
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
