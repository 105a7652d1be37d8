/*
 * Keeps one shared instance that forwards a login result to CallBackListenerManager, which wraps
 * it as the "login" event for the game's listener.
 */
package com.mellerel.bcore.platform;

import com.mellerel.framework.CallBackListenerManager;

/**
 * The bcore side's way of reporting results: it hands them on to CallBackListenerManager.
 */
public class PlatformCallback {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final PlatformCallback instance = new PlatformCallback();

    public static PlatformCallback getInstance() {
        return instance;
    }

    public void loginResult(String msg, int code) {
        CallBackListenerManager.getInstance().callLoginResult(msg, code);
    }
}
