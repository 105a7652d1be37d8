/*
 * Holds small helpers and callback shapes that plugins share: a product-id choice made from a
 * server answer, and an exception's text.
 */
package com.elvano.su.platform.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTools {
    public interface IOrderIdSuccessCallBack {
        void onSuccess(String result, String orderId);
    }

    public interface IOtherJsonCallBack {
        void onCallBack(int code, String msg);
    }

    /**
     * The product id to report for an order: the server's "rel_pid" when its answer gives one, the
     * game's own goods id otherwise.
     */
    public static String getRelPid(String goodsId, String result) {
        try {
            // optString falls back to goodsId when the key is missing, and text that does not
            // parse lands in the catch; e.g. {"rel_pid":"p9"} gives "p9", "oops" gives goodsId.
            return new JSONObject(result).optString("rel_pid", goodsId);
        } catch (JSONException e) {
            return goodsId;
        }
    }

    public static String getExceptionInfo(Exception e) {
        // Only toString: the class name and message, with no stack trace.
        return e.toString();
    }
}
