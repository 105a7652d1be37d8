/*
 * Receives an order request's status, result text and the order id, which is empty unless the
 * status is 1.
 */
package com.mellerel.framework.platform;

public interface IGetOrderIdCallBack {
    void callBack(int ret, String result, String orderId);
}
