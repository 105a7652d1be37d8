/*
 * One eager instance holds the state the SDK shares: init sets the activity, passPAStatus sets the
 * plugin, the init result sets the success flag, and invoke reads them all.
 */
package com.mellerel.framework;

import android.app.Activity;

import com.elvano.su.platform.utils.BasePlugin;
import com.mellerel.framework.data.GameData;

/**
 * What the SDK shares between its parts: the game's activity, the GameData, the channel plugin and
 * whether its init has succeeded.
 */
public class MelleRelManager {
    private static final MelleRelManager instance = new MelleRelManager();
    /**
     * Final and created with the manager, so every part shares one GameData for the life of the
     * process, filled by invoke and by login verification.
     */
    private final GameData gameData = new GameData();
    private Activity activity;
    /**
     * Holds only the latest loaded plugin; with several configured, each later one replaces the
     * earlier.
     */
    private BasePlugin plugin;
    /**
     * False until callPlatformInitResult reports code 1.
     */
    private boolean initSuccess;

    public static MelleRelManager getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public GameData getGameData() {
        return gameData;
    }

    public BasePlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(BasePlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }
}
