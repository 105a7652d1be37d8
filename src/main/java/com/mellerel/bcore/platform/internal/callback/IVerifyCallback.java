/*
 * Receives getUserInfo's status code and result text, delivered on the main thread.
 */
package com.mellerel.bcore.platform.internal.callback;

public interface IVerifyCallback {
    void onFinish(int ret, String result);
}
