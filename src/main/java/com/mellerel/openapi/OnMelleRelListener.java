/*
 * Callback through which the SDK hands each of its results to the game.
 */
package com.mellerel.openapi;

/**
 * Hears every result of the MelleRel SDK: result is a JSON object with "code" and "msg".
 */
public interface OnMelleRelListener {
    void onMelleRel(String moduleName, String funcName, String result);
}
