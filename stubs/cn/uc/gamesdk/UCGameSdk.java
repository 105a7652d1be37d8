/*
 * Stand-in for the UC game SDK, a sign-in and billing service that cannot be had here. It answers
 * each call from its input and delivers events, posted to the main looper, to every registered
 * receiver's @Subscribe(event = N) methods: init 1 (game id > 0) or 2; login by a dialog, 4 with a
 * new sid or 5 when cancelled, 23 (account switch) when a session is already open; pay always 8
 * (unpaid, the pay screen closed); logout 13 with a session, 14 without; exit by a dialog, 15
 * confirmed or 16 cancelled. Calls before a successful
 * init throw AliNotInitException, calls without an activity AliLackActivityException.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk sdk = new UCGameSdk();
    private final Set<SDKEventReceiver> receivers = new CopyOnWriteArraySet<SDKEventReceiver>();
    private volatile boolean inited;
    private volatile String sid;
    private int serial;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        ParamInfo info = (ParamInfo) params.get("gameParams");
        inited = info != null && info.getGameId() > 0;
        Log.i(TAG, "initSdk " + (info == null ? null : info.getGameId() + " " + info.getOrientation()));
        post(inited ? 1 : 2, "gameId must be greater than 0");
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (sid != null) {
            sid = null;
            post(23, "switch account");
            return;
        }
        ask(activity, "UC账号登录", "登录", "取消", new Runnable() {
            @Override
            public void run() {
                sid = "sid" + nextSerial();
                post(4, sid);
            }
        }, 5, "login cancelled");
    }

    public void pay(Activity activity, SDKParams params) throws IllegalArgumentException, AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "callbackInfo", "amount", "cpOrderId", "accountId", "signType", "sign");
        Log.i(TAG, "pay " + params);
        post(8, new OrderInfo("uc" + nextSerial(), String.valueOf(params.get("amount")), 0, "stand-in"));
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(sid != null ? 13 : 14);
        sid = null;
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        ask(activity, "确定退出游戏吗？", "退出", "取消", new Runnable() {
            @Override
            public void run() {
                sid = null;
                post(15, "exit confirmed");
            }
        }, 16, "exit cancelled");
    }

    public void submitRoleData(Activity activity, SDKParams params) throws IllegalArgumentException, AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
        Log.i(TAG, "submitRoleData " + params);
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!inited) {
            throw new AliNotInitException();
        }
    }

    private static void require(SDKParams params, String... keys) {
        for (String key : keys) {
            if (params == null || params.get(key) == null || String.valueOf(params.get(key)).isEmpty()) {
                throw new IllegalArgumentException(key + " is missing");
            }
        }
    }

    private synchronized int nextSerial() {
        return ++serial;
    }

    /**
     * A dialog on the main thread: the positive button runs onYes, the negative one posts noEvent.
     */
    private void ask(final Activity activity, final String message, final String yes, final String no, final Runnable onYes,
                     final int noEvent, final String noMessage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onYes.run();
                            }
                        })
                        .setNegativeButton(no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                post(noEvent, noMessage);
                            }
                        }).show();
            }
        });
    }

    private void post(final int event, final Object... args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    for (Method method : receiver.getClass().getDeclaredMethods()) {
                        Subscribe subscribe = method.getAnnotation(Subscribe.class);
                        if (subscribe != null && subscribe.event() == event) {
                            try {
                                method.setAccessible(true);
                                method.invoke(receiver, Arrays.copyOf(args, method.getParameterTypes().length));
                            } catch (Exception e) {
                                Log.e(TAG, "event " + event + " failed", e);
                            }
                        }
                    }
                }
            }
        });
    }
}
