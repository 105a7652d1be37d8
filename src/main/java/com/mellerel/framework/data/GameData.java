/*
 * A string map filled from the game's call parameters sits beside three account fields set only by
 * a successful login verify; plugins read both through the one shared instance.
 */
package com.mellerel.framework.data;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game hands in with its calls (role, server, pay items), and the account that the
 * server verified at login.
 */
public class GameData {
    private final Map<String, String> data = new HashMap<String, String>();
    private String accountId;
    private String osdkUserId;
    private String loginData;

    /**
     * Later values replace earlier ones under the same key, and nothing removes keys, so a value
     * from one call stays for the next unless overwritten.
     */
    public synchronized void putAll(Map<String, String> params) {
        data.putAll(params);
    }

    /**
     * Synchronized with putAll; a missing key and a stored null both give the default.
     */
    public synchronized String getData(String key, String defaultValue) {
        String value = data.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The role and server getters fall back to "", never null.
     */
    public String getRoleId() {
        return getData("roleId", "");
    }

    public String getRoleName() {
        return getData("roleName", "");
    }

    public String getRoleLevel() {
        return getData("roleLevel", "");
    }

    public String getServerId() {
        return getData("serverId", "");
    }

    public String getServerName() {
        return getData("serverName", "");
    }

    /**
     * The account fields are not synchronized and stay null until loginVerify succeeds.
     */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOsdkUserId() {
        return osdkUserId;
    }

    public void setOsdkUserId(String osdkUserId) {
        this.osdkUserId = osdkUserId;
    }

    public String getLoginData() {
        return loginData;
    }

    /**
     * Holds the verify answer's data object as its JSON text.
     */
    public void setLoginData(String loginData) {
        this.loginData = loginData;
    }
}
