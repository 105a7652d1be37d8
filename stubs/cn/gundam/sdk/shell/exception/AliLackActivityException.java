/*
 * Part of the stand-in for the UC game SDK (a sign-in and billing service that cannot be had
 * here); see cn.uc.gamesdk.UCGameSdk.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("activity is null");
    }
}
