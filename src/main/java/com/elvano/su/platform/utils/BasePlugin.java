/*
 * Sets the contract a channel plugin fills in: MelleRel.invoke picks one of these methods by the
 * game's function name and passes the shared GameData, and MelleRel's typed queries read
 * getLogoutType.
 */
package com.elvano.su.platform.utils;

import android.app.Activity;

import com.mellerel.framework.data.GameData;

/**
 * A channel plugin: MelleRel loads it by class name through its static getInstance() and hands it
 * the game's calls.
 */
public abstract class BasePlugin {
    public abstract void init(Activity activity);

    public abstract void checkVersion();

    public abstract void loginMode2(GameData gameData);

    /**
     * Receives the fields MelleRel.invoke reads from GameData, with amount and fromSdcengine
     * already parsed to ints (0 when they do not parse), plus GameData itself.
     */
    public abstract void pay(int amount, String goodsId, String goodsName, String goodsCount, String productDesc, String extrasParams, String extra,
                             String orientation, int fromSdcengine, GameData gameData);

    public abstract void logout(GameData gameData);

    public abstract void exit(GameData gameData);

    public abstract void onCreatRole(GameData gameData);

    public abstract void onEnterGame(GameData gameData);

    public abstract void onLevelUp(GameData gameData);

    public abstract void onDestroy();

    public abstract int getLogoutType();
}
