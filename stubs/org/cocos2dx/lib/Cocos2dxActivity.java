/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project): it only
 * gives the game's activity the engine's runOnGLThread, backed by one worker thread that plays the
 * part of the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor();

    /**
     * A plain worker thread here, not Cocos2d-x's GL thread.
     */
    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
