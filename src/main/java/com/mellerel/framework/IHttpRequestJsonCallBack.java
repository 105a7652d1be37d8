/*
 * Single-method callback that MelleRelHttpApi.send calls once for each send.
 */
package com.mellerel.framework;

import org.json.JSONObject;

/**
 * Gets the server's JSON answer on the main thread, or null when no answer could be had.
 */
public interface IHttpRequestJsonCallBack {
    void callBack(JSONObject json);
}
