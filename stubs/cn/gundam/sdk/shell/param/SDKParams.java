/*
 * Part of the stand-in for the UC game SDK (a sign-in and billing service that cannot be had
 * here); see cn.uc.gamesdk.UCGameSdk.
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
