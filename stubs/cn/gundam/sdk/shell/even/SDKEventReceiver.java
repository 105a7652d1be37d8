/*
 * Part of the stand-in for the UC game SDK (a sign-in and billing service that cannot be had
 * here); see cn.uc.gamesdk.UCGameSdk.
 */
package cn.gundam.sdk.shell.even;

/**
 * A receiver of SDK events: its methods marked @Subscribe(event = N) hear event N.
 */
public abstract class SDKEventReceiver {
}
