/*
 * Receives a server status, 1 for success, and either the data text or the message.
 */
package com.mellerel.framework.platform;

public interface IVerifyCallBack {
    void callBack(int ret, String result);
}
