/*
 * Stand-in for the Cocos2d-x engine's Lua-Java bridge (the engine and its Lua VM are not part of
 * this project): it counts retains and releases of Lua function ids, and writes every string that
 * would reach a Lua function to the log under the tag "Cocos2dxLuaJavaBridge".
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";
    private static final Map<Integer, Integer> retainCounts = new HashMap<Integer, Integer>();

    public static synchronized int retainLuaFunction(int luaFunctionId) {
        return count(luaFunctionId, 1);
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        return count(luaFunctionId, -1);
    }

    /**
     * Only logs and returns 0; in Cocos2d-x this native call runs the Lua function with the
     * string.
     */
    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "function " + luaFunctionId + ": " + value);
        return 0;
    }

    private static int count(int luaFunctionId, int change) {
        Integer count = retainCounts.get(luaFunctionId);
        int retained = Math.max(0, (count == null ? 0 : count) + change);
        retainCounts.put(luaFunctionId, retained);
        Log.i(TAG, (change > 0 ? "retain" : "release") + " function " + luaFunctionId + ": " + retained);
        return retained;
    }
}
