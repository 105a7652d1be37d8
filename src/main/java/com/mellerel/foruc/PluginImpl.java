/*
 * Adapts the UC game SDK to the framework's plugin interface. A lazily created singleton reads its
 * config map by jarName and starts the SDK two seconds after init, on the UI thread. It passes
 * login, logout, exit and role data calls to UCGameSdk. Most outcomes arrive later through the
 * SDKEventReceiver field, whose handlers dismiss the init dialog and report to
 * CallBackListenerManager; exceptions the SDK throws at once are reported there directly with
 * negative codes. Payment is a chain: fetch an order id, send a Base64 payload to the other
 * interface, then pass the returned sign to the SDK pay call.
 */
package com.mellerel.foruc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.PlatformConfig;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.util.StringUtil;
import com.mellerel.framework.util.MelleRelLog;
import com.elvano.su.platform.utils.BasePlugin;
import com.elvano.su.platform.utils.BaseTools;
import com.elvano.su.platform.utils.PluginTools;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginImpl extends BasePlugin {

	/**
	 * 插件调试用的tag
	 */
	private String tag = "uc";
	/**
	 * 该类的完整类名
	 */
	private String jarName = "com.mellerel.foruc.PluginImpl";

	/**
	 * supersdk配置信息的map
	 */
	private Map<String, String> sdkConfig = null;

	/**
	 * 回调管理类
	 */
	private CallBackListenerManager callBack = null;
	/**
	 * 用于初始化等待的progressdialog
	 */
	private ProgressDialog dialog;
	/**
	 * 此类中的实例
	 */
	private static PluginImpl instance = null;
	/**
	 * 游戏的Activity
	 */
	private Activity mActivity = null;

	/**
	 * Used only when the SDK exit call throws at once; the receiver's exit and cancel handlers
	 * report 103 and 104 instead.
	 */
	private final int exitException = -10401;
	
	/**
	 * The config map is looked up once here, keyed by jarName, which is also the name pay passes
	 * to getOrderId.
	 */
	private PluginImpl() {
		callBack = CallBackListenerManager.getInstance();
		sdkConfig = SdkConfig.getInstance().getMapByName(jarName);
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PluginImpl getInstance() {
		if (instance == null) {
			instance = new PluginImpl();
		}
		return instance;
	}

	@Override
	public void init(final Activity activity) {
		mActivity = activity;
		// 延迟2秒后再初始化
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The Handler is created inside runOnUiThread, so it binds to the main looper and
				// localInit runs there 2000 ms later; init itself returns before any result is
				// known.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						localInit(mActivity);
					}
				}, 2000);
				
			}
		});
	}

	/**
	 * 初始化UC SDK，gameId必需为int
	 * 
	 * @param activity
	 */
	private void localInit(Activity activity) {
		
		//初始化progressdialog
		dialog = ProgressDialog.show(mActivity, "", "正在初始化", true);
		// The user can't dismiss it; it stays up until a failure branch below or the receiver's
		// init success or failure handler dismisses it.
		dialog.setCancelable(false);
		//是否竖屏，如果不是的话，一律横屏
		String orientation = sdkConfig.get("orientation");
		//初始化参数
		String gameId = sdkConfig.get("gameid");

		int gameIdInt = 0;
		
		// Integer.valueOf throws on a missing or non-numeric gameid such as "12ab"; init then ends
		// with code -10012 and the SDK is never started.
		try {
			gameIdInt = Integer.valueOf(gameId);
		} catch (Exception e) {
			if(dialog!=null){
				dialog.dismiss();
			}
			callBack.callPlatformInitResult("初始化失败,gameId不为int|异常信息为"+PluginTools.getExceptionInfo(e), -10012);
			return;
		}
		// 初始化参数
		ParamInfo params = new ParamInfo();
		// 游戏Id
		params.setGameId(gameIdInt);
		// 是否竖屏
		if ("1".equals(orientation)) {
			// Taken only when orientation is exactly "1"; a missing key, "0" or any other text
			// selects landscape below.
			params.setOrientation(UCOrientation.PORTRAIT);
		} else {
			params.setOrientation(UCOrientation.LANDSCAPE);
		}
		SDKParams sdkParams = new SDKParams();
		// The SDK receives the ParamInfo under the "gameParams" key.
		sdkParams.put("gameParams", params);

		try {

			// initSdk's success or failure reaches onInitSucc or onInitFailed. The receiver is
			// registered on the next line, so if initSdk throws, it is never registered.
			UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
			UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
		} catch (AliLackActivityException e) {
			if(dialog!=null){
				dialog.dismiss();
			}
			// Uses the same code, -10012, as the bad gameid branch, so the two causes differ only
			// in the message.
			callBack.callPlatformInitResult("初始化失败,未传入Activity|异常信息为"+PluginTools.getExceptionInfo(e), -10012);
		}
	}

	@Override
	public void checkVersion() {
		MelleRelLog.e(tag, "checkVersion");
		// No real version check is made; a fixed result is reported, and onInitSucc calls this
		// right after init succeeds.
		callBack.callCheckVersionResult("no version", 1, 101);
	}

	@Override
	public void loginMode2(GameData gameData) {
		try {
			// The login outcome arrives via onLoginSucc or onLoginFailed; only exceptions thrown
			// here are reported, both with -10102.
			UCGameSdk.defaultSdk().login(mActivity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
			callBack.callLoginResult("登录失败,activity为空|"+PluginTools.getExceptionInfo(e), -10102);
		} catch (AliNotInitException e) {
			e.printStackTrace();
			callBack.callLoginResult("登录失败,未初始化或正在初始化|"+PluginTools.getExceptionInfo(e), -10102);
		}
	}

	@Override
	public void pay(final int amount, String goodsId, String goodsName, String goodsCount, String productDesc, String extrasParams, String extra, String orientation, int fromSdcengine,
			final GameData gameData) {
		// Everything after the order id is fetched runs inside onSuccess; this method has no
		// failure branch.
		PluginTools.getOrderId(jarName, amount, fromSdcengine, goodsId, goodsName, orientation, gameData, new BaseTools.IOrderIdSuccessCallBack() {

			@Override
			public void onSuccess(String result, final String orderId) {

				// 获取支付前获取的loginData
				String loginData = gameData.getLoginData();
				MelleRelLog.d(tag, "支付前获取的loginData为:" + loginData);

				// Starts as the account id and is replaced by loginData's "uid" when present, e.g.
				// {"uid":"u1"} gives "u1". Malformed JSON or a missing key keeps the account id.
				String uid = gameData.getAccountId();
				if (!TextUtils.isEmpty(loginData)) {
					try {
						JSONObject loginObject = new JSONObject(loginData);
						uid = loginObject.optString("uid", gameData.getAccountId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				MelleRelLog.d(tag, "最终获得的uid为:" + uid);

				// 平台支付数据
				final JSONObject obj = PluginBase.assemblePayPlatformParam(orderId, amount + ".00", orderId, uid);

				// 对平台支付数据转换为base64
				// The platform payload is Base64-encoded before it is sent to the other interface.
				String paramStr = StringUtil.toBase64fromString(obj.toString());

				// Copied into a final local so the inner callback below can read it.
				final String userId = uid;
				PluginTools.getOtherInfo(PluginBase.assemblePayPlatformData(PlatformConfig.getInstance().getData("osdk_conf_id", ""), paramStr), new BaseTools.IOtherJsonCallBack() {

					@Override
					public void onCallBack(int code, String msg) {

						// Only code 1 continues to localPay, with msg as the JSON that must hold
						// "sign". Any other code ends the payment with -10204.
						if (code == 1) {
							MelleRelLog.d(tag, "other接口返回的消息为:" + msg);

							// amount + ".00" turns 6 into "6.00", and orderId fills both
							// callbackInfo and cpOrderId.
							localPay(msg, orderId, (amount + ".00"), orderId, userId);
							return;
						} else {

							callBack.callPayResult("请求other出错|" + code + "|" + msg, -10204);
						}
					}
				});

			}
		}
		);

	}

	/**
	 * Runs on the UI thread. No pay result is sent from here on success; the receiver's order
	 * handlers only log.
	 */
	private void localPay(final String msg, final String callbackInfo, final String amount, final String orderId, final String uin) {

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {

					// getString throws JSONException when "sign" is missing or msg isn't JSON, so
					// the SDK pay call is skipped and -10205 is reported.
					String signText = new JSONObject(msg).getString("sign");
					SDKParams params = new SDKParams();
					params.put("callbackInfo", callbackInfo);
					params.put("amount", amount);
					params.put("cpOrderId", orderId);
					params.put("accountId", uin);
					params.put("signType", "MD5");
					params.put("sign", signText);

					UCGameSdk.defaultSdk().pay(mActivity, params);
				} catch (IllegalArgumentException e) {
					callBack.callPayResult("支付失败,传入参数错误异常|"+PluginTools.getExceptionInfo(e), -10202);
				} catch (AliLackActivityException e) {
					callBack.callPayResult("支付失败,activity为空|"+PluginTools.getExceptionInfo(e), -10202);
				} catch (AliNotInitException e) {
					callBack.callPayResult("未初始化或正在初始化|"+PluginTools.getExceptionInfo(e), -10202);
				} catch (JSONException e) {
					callBack.callPayResult("解析json出错|"+PluginTools.getExceptionInfo(e), -10205);
				}
			}
		});
	}

	@Override
	public void logout(GameData gameData) {
		try {
			// The outcome arrives via onLogoutSucc or onLogoutFailed; only exceptions thrown here
			// are reported, with -10302.
			UCGameSdk.defaultSdk().logout(mActivity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
			callBack.callLogoutResult("注销异常,activity为空|"+PluginTools.getExceptionInfo(e), -10302);
		} catch (AliNotInitException e) {
			e.printStackTrace();
			callBack.callLogoutResult("注销异常,未初始化或正在初始化|"+PluginTools.getExceptionInfo(e), -10302);
		}
	}

	@Override
	public void exit(GameData gameData) {
		MelleRelLog.d(tag, "exit");
		try {
			// The outcome arrives via onExit or onExitCanceled.
			UCGameSdk.defaultSdk().exit(mActivity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
			callBack.callExitGameResult("退出异常,activity为空|"+PluginTools.getExceptionInfo(e), exitException);
		} catch (AliNotInitException e) {
			e.printStackTrace();
			callBack.callExitGameResult("退出异常,未初始化或正在初始化|"+PluginTools.getExceptionInfo(e), exitException);
		}

	}

	/**
	 * 角色创建
	 */
	@Override
	public void onCreatRole(GameData gameData) {
		// Role creation, entering the game and level up all send the same data through
		// uploadRoleInfo.
		uploadRoleInfo(gameData);
	}

	/**
	 *进入游戏时
	 */
	@Override
	public void onEnterGame(GameData gameData) {
		uploadRoleInfo(gameData);
	}

	/**
	 * 角色升级时
	 */
	@Override
	public void onLevelUp(GameData gameData) {
		uploadRoleInfo(gameData);
	}

	/**
	 * 统一为data做上传
	 * 
	 * @param gameData
	 */
	private void uploadRoleInfo(GameData gameData) {
		// 角色名
		String roleName = gameData.getRoleName();
		// 角色id
		String roleId = gameData.getRoleId();
		// 角色等级
		long roleLevel = 0;
		// 角色创建时间
		long roleCreateTime = 0;
		try {
			// A missing value defaults to "-1" and a non-numeric one leaves 0, so either way the
			// check below skips the upload.
			roleCreateTime = Long.valueOf(gameData.getData("roleCreateTime", "-1"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// The upload is skipped, with only a log line, when role id or name is empty or the create
		// time isn't positive.
		if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(roleName) || roleCreateTime <= 0) {
			MelleRelLog.d(tag, "获取到的角色信息有空值" + roleId + ";" + roleName + "," + roleCreateTime);
			return;
		}

		try {
			// Unlike the create time, an unparseable level doesn't stop the upload; it is sent as
			// 0.
			roleLevel = Long.parseLong(gameData.getRoleLevel());
		} catch (Exception e) {
			MelleRelLog.e(tag,"roleLevel无法转化为long:" +gameData.getRoleLevel());
		}

		try {
			SDKParams sdkParams = new SDKParams();
			sdkParams.put("roleId", roleId);// 角色ID
			sdkParams.put("roleName", roleName);// 角色名称
			sdkParams.put("roleLevel", roleLevel);// 角色等级
			sdkParams.put("roleCTime", roleCreateTime);// 角色创建时间
			// Prefers the "opSid" value and falls back to the server id when that key is absent.
			sdkParams.put("zoneId", gameData.getData("opSid",gameData.getServerId()));// 服务器ID
			sdkParams.put("zoneName", gameData.getServerName());// 服务器名称

			UCGameSdk.defaultSdk().submitRoleData(mActivity, sdkParams);
			MelleRelLog.d(tag, "submitExtendData");
		} catch (IllegalArgumentException e) {
			MelleRelLog.e(tag, "上传角色异常，参数异常："+PluginTools.getExceptionInfo(e));
		} catch (AliNotInitException e) {
			MelleRelLog.e(tag, "上传角色异常，未初始化或正在初始化："+PluginTools.getExceptionInfo(e));
		} catch (AliLackActivityException e) {
			MelleRelLog.e(tag, "上传角色异常，activity为空："+PluginTools.getExceptionInfo(e));
		}
	}

	/**
	 * 销毁时注销UC事件接收器
	 */
	@Override
	public void onDestroy() {
		MelleRelLog.d(tag, "----------onDestroy---------");
		// Unregisters the same receiver object that localInit registered, before the field is
		// cleared.
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
		receiver = null;
	}

	SDKEventReceiver receiver = new SDKEventReceiver() {
		@Subscribe(event = 1)
		private void onInitSucc() {
			if (dialog != null) {
				dialog.dismiss();
			}
			/** 初始化成功的处理 */
			callBack.callPlatformInitResult("初始化成功", 1);
			// The init success is reported first, then the fixed version result.
			checkVersion();
		}
		

		@Subscribe(event = 2)
		private void onInitFailed(String msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			/** 初始化失败的处理 */
			callBack.callPlatformInitResult("初始化失败|"+msg, -10014);
		}

		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			/** 登录成功的处理 */
			MelleRelLog.d(tag, "登录返回的sid为:" + sid);
			// Sends the SDK's sid, with gameid and serverid from the config map, to loginVerify;
			// no login result is reported from this handler itself.
			PluginTools.loginVerify("", PluginBase.assembleLoginPlatformParam(sid, sdkConfig.get("gameid"), sdkConfig.get("serverid")));
		}

		@Subscribe(event = 5)
		private void onLoginFailed(String msg) {
			/** 登录失败的处理 */
			callBack.callLoginResult("登录失败|失败原因为:" + msg, -10104);
		}

		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo order) {
			if (order != null) {
				StringBuilder orderInfoStringBuilder = new StringBuilder();
				orderInfoStringBuilder.append(String.format("'orderId':'%s'", order.getOrderId()));
				orderInfoStringBuilder.append(String.format("'orderAmount':'%s'", order.getOrderAmount()));
				orderInfoStringBuilder.append(String.format("'payWay':'%s'", order.getPayWay()));
				orderInfoStringBuilder.append(String.format("'payWayName':'%s'", order.getPayWayName()));
				// Only logs; the log text itself says the client gets no payment success callback.
				MelleRelLog.d(tag, "此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准:" + " callback orderInfo = " + orderInfoStringBuilder);
				/** 订单生成成功的处理 */

			}
		}

		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo order) {
			if (order != null) {
				StringBuilder orderInfoStringBuilder = new StringBuilder();
				orderInfoStringBuilder.append(String.format("'orderId':'%s'", order.getOrderId()));
				orderInfoStringBuilder.append(String.format("'orderAmount':'%s'", order.getOrderAmount()));
				orderInfoStringBuilder.append(String.format("'payWay':'%s'", order.getPayWay()));
				orderInfoStringBuilder.append(String.format("'payWayName':'%s'", order.getPayWayName()));
				MelleRelLog.d(tag, "支付界面关闭:" + " callback orderInfo = " + orderInfoStringBuilder);

			}
		}

		@Subscribe(event = 13)
		private void onLogoutSucc() {
			/** 账户登出成功的处理 */
			callBack.callLogoutResult("注销成功", 1, 109);
		}

		@Subscribe(event = 14)
		private void onLogoutFailed() {
			/** 账户登出失败的处理 */
			callBack.callLogoutResult("注销失败", -10304, 109);
		}

		@Subscribe(event = 15)
		private void onExit(String msg) {
			/** 游戏退出的处理 */
			callBack.callExitGameResult("退出成功|"+msg, 103);
		}

		@Subscribe(event = 16)
		private void onExitCanceled(String msg) {
			/** 退出游戏被取消的处理 */
			callBack.callExitGameResult("退出取消|"+msg, 104);
		}

		@Subscribe(event = 23)
		private void onAccountSwitchRequest(String msg) {
			/** 切换账号的处理 */
			MelleRelLog.e(tag, "onAccountSwitchRequest");
			// An account switch request is reported as a successful logout, with third argument
			// 110.
			callBack.callLogoutResult("注销成功", 1, 110);
		}

	};

	@Override
	public int getLogoutType() {
		return 114;
	}
}
