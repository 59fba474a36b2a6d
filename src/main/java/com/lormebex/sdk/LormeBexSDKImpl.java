/*
 * Bridges a game's MoleSDKApi calls to the GumpSDK account and payment library and three analytics
 * trackers, reporting each outcome back as a named event carrying a serialized BaseData string
 * through MoleUtil.SendUnityEvent. onCreate must run first because it stores the activity that
 * later SDK calls are posted on. InitSDK reads gtsettings.txt from assets into platform and
 * initializes GumpSDK, and mInitObsv records the result in initData. Login and Logout drive
 * GumpSDK, whose listener fills uid and sessionKey and reports NotifyLogin or NotifyLogout.
 * PayItem routes an order by pay_type to a campaign page, an in-app purchase or a third-party
 * payment, and mPayObsv reports NotifyPayResult.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.evvodor.campaignsdk.CampaignAgent;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.PurchaseResult;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.soldaren.sdk.MoleLog;
import com.soldaren.sdk.MoleSDKApi;
import com.soldaren.sdk.MoleSDKData;
import com.soldaren.sdk.MoleUtil;
import com.soldaren.sdk.analytics.AppsFlyerAnalytics;
import com.soldaren.sdk.analytics.FacebookAnalytics;
import com.soldaren.sdk.analytics.UMengAnalytics;

public class LormeBexSDKImpl extends MoleSDKApi {
	/**
	 * Shared instance returned by GetInst, created on its first call and reused afterwards.
	 */
	private static LormeBexSDKImpl _inst = null;

	public static LormeBexSDKImpl GetInst() {
		if (_inst == null)
			_inst = new LormeBexSDKImpl();
		return _inst;
	}

	/**
	 * Set in onCreate and used as the context and UI thread for every GumpSDK and CampaignAgent
	 * call, so onCreate must precede Init, Login, Logout and PayItem.
	 */
	private Activity appActivity;
	/**
	 * Key-value settings parsed from gtsettings.txt by Init, read later for app_id, app_key,
	 * channel_id, extra_params and debug_mode.
	 */
	private MoleSDKData.BaseData platform;
	/**
	 * Holds result_code from the init callback plus the app_id, channel_id and extra_params copied
	 * in by SetInitDataEx; InitSDK reads result_code to decide whether to resend the result or
	 * initialize again.
	 */
	private MoleSDKData.BaseData initData;
	private String uid;
	/**
	 * Token from the last successful login, passed to third-party pay by PayItem; it stays null
	 * until onLoginSuccess runs.
	 */
	private String sessionKey;
	private String channelID;
	private int accountType;
	private String fbToken;
	public String accountTypeName;

	/**
	 * Values of pay_type in a PayItem request: 1 goes to GumpSDK.iap, 2 to GumpSDK.pay, and 3 and
	 * 4 to the campaign page.
	 */
	private final int PAYTYPE_IAP = 1;
	private final int PAYTYPE_THIRDPAY = 2;
	private final int PAYTYPE_ACTIVITY = 3;
	private final int PAYTYPE_ACTIVITY2 = 4;
	/**
	 * Set by InitSDK before each Init so the init callback knows a NotifyInitFinish is owed; the
	 * callback clears it, giving one event per InitSDK call.
	 */
	private boolean hasCallInit = false;
	/**
	 * Static flag set when a login failure forces a logout, telling onLogout to start a new login
	 * instead of reporting NotifyLogout.
	 */
	private static boolean hasLogout = false;

	public LormeBexSDKImpl() {
		platform = new MoleSDKData.BaseData();
		initData = new MoleSDKData.BaseData();
	}

	/**
	 * Stores the activity, configures GumpSDK for landscape screens and payment version V4,
	 * registers the login listener, then lets each analytics tracker do its own setup.
	 */
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		appActivity = activity;
		GumpSDK.getSettings().setScreenLandscape(true);
		GumpSDK.getSettings().requestThirdSupport(8);
		GumpSDK.getSettings().setPaymentVersion(PaymentVersion.V4);
		GumpSDK.setUserStateListener(mUserObsv);
		FacebookAnalytics.GetInst().onCreate(activity, savedInstanceState);
		AppsFlyerAnalytics.GetInst().onCreate(activity, savedInstanceState);
		UMengAnalytics.GetInst().onCreate(activity, savedInstanceState);
	}

	/**
	 * Only the UMeng tracker gets resume and pause notifications; the other lifecycle hooks below
	 * only log.
	 */
	@Override
	public void onResume(Activity activity) {
		MoleLog.i("onResume");
		UMengAnalytics.GetInst().onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		MoleLog.i("onPause");
		UMengAnalytics.GetInst().onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		MoleLog.i("onStop");

	}

	@Override
	public void onDestroy(Activity activity) {
		MoleLog.i("onDestroy");
	}

	@Override
	public void onRestart(Activity activity) {
		MoleLog.i("onRestart");
	}

	@Override
	public void onStart(Activity activity) {
		MoleLog.i("onStart");
	}

	@Override
	public void onNewIntent(Activity activity, Intent data) {
		MoleLog.i("onNewIntent");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		MoleLog.i("onActivityResult");
	}

	@Override
	public void onConfigurationChanged(Activity activity,
			Configuration newConfig) {
		MoleLog.i("onConfigurationChanged");
	}

	/**
	 * Maps the GumpSDK init status to result_code: 0 gives 100 and any other status gives 101. The
	 * code is stored even when no InitSDK call is waiting, so a later InitSDK can report it.
	 */
	private InitializeCallback mInitObsv = new InitializeCallback() {
		@Override
		public void initComplete(int status) {
			if (status == 0) {
				MoleLog.i("初始化回调:初始化成功");
				initData.SetData("result_code", String.valueOf(100));
			} else {
				MoleLog.i("初始化回调:初始化失败");
				initData.SetData("result_code", String.valueOf(101));
			}
			if (hasCallInit) {
				hasCallInit = false;
				SetInitDataEx();
				MoleUtil.SendUnityEvent("NotifyInitFinish",
						initData.DataToString());
			}
		}
	};

	private LoginStateListener mUserObsv = new LoginStateListener() {

		// 登录回调成功
		@Override
		public void onLoginSuccess(GumpUser user) {
			MoleSDKData.BaseData loginData = new MoleSDKData.BaseData();
			loginData.SetData("result_code", String.valueOf(100));
			// Cached so PayItem can read sessionKey and callers can read the public
			// accountTypeName.
			uid = user.getUid();
			sessionKey = user.getSessionKey().getToken();
			accountType = user.getAccountType();
			fbToken = null;
			accountTypeName = GetAccountTypeName(accountType);
			loginData.SetData("user_id", uid);
			loginData.SetData("session_id", sessionKey);
			loginData.SetData("account_type", accountTypeName);
			MoleLog.i("登录回调成功:uid=" + uid + "\n accountType=" + accountTypeName);
			// NotifyLogin is sent before data_type is added, so the game gets user_id, session_id
			// and account_type with result_code 100, while the analytics trackers also get
			// data_type 101.
			MoleUtil.SendUnityEvent("NotifyLogin", loginData.DataToString());
			loginData.SetData("data_type", String.valueOf(101));
			SubmitGameData(loginData.DataToString());
		}

		// 登录回调失败
		@Override
		public void onLoginFailed(int code, String message) {
			Log.i("onLoginFailed:", "登录回调失败:" + "code=" + code + ", message="
					+ message);
			// Codes -2 and -3 are not reported as a failed login: the session is logged out and
			// hasLogout is set so the resulting onLogout calls Login again. Every other code sends
			// NotifyLogin with result_code 202.
			if (code == -2 || code == -3) {
				Logout();
				LormeBexSDKImpl.hasLogout = true;
				return;
			}
			MoleSDKData.BaseData loginData = new MoleSDKData.BaseData();
			loginData.SetData("result_code", String.valueOf(202));
			MoleUtil.SendUnityEvent("NotifyLogin", loginData.DataToString());
		}

		// 登录回调取消
		@Override
		public void onLoginCanceled() {
			// Cancel is reported to the game as result_code 201.
			MoleLog.i("登录回调取消");
			MoleSDKData.BaseData loginData = new MoleSDKData.BaseData();
			loginData.SetData("result_code", String.valueOf(201));
			MoleUtil.SendUnityEvent("NotifyLogin", loginData.DataToString());
		}

		// 登出回调
		@Override
		public void onLogout() {
			MoleLog.i("登出回调");
			// After a forced logout the flag is cleared and login restarts without a NotifyLogout;
			// otherwise the game gets NotifyLogout with result_code 100.
			if (LormeBexSDKImpl.hasLogout) {
				LormeBexSDKImpl.hasLogout = false;
				Login();
			} else {
				MoleSDKData.BaseData loginData = new MoleSDKData.BaseData();
				loginData.SetData("result_code", String.valueOf(100));
				MoleUtil.SendUnityEvent("NotifyLogout", loginData.DataToString());
			}
		}

		// 权限拒绝
		@Override
		public void onPermissionDenied(String[] permission) {
			// A denied permission is reported as a failed login with result_code 203; the
			// permission names are not passed on.
			MoleLog.i("用户拒绝授予权限");
			MoleSDKData.BaseData loginData = new MoleSDKData.BaseData();
			loginData.SetData("result_code", String.valueOf(203));
			MoleUtil.SendUnityEvent("NotifyLogin", loginData.DataToString());
		}
	};
	/**
	 * Turns each purchase outcome into one NotifyPayResult event: 100 on completion, 501 on error
	 * and 502 on cancel; the error code and message are only logged.
	 */
	private PurchaseCallback mPayObsv = new PurchaseCallback() {
		@Override
		public void onPurchaseCompleted(PurchaseResult result) {
			MoleLog.i("支付回调:购买成功");
			MoleSDKData.PayResultData resultData = new MoleSDKData.PayResultData();
			resultData.SetData("result_code", String.valueOf(100));
			MoleUtil.SendUnityEvent("NotifyPayResult", resultData.DataToString());
		}

		@Override
		public void onPurchaseError(int code, String message) {
			MoleLog.i("支付回调:错误 code=" + code + ", message=" + message);
			MoleSDKData.PayResultData resultData = new MoleSDKData.PayResultData();
			resultData.SetData("result_code", String.valueOf(501));
			MoleUtil.SendUnityEvent("NotifyPayResult", resultData.DataToString());
		}

		@Override
		public void onPurchaseCanceled() {
			MoleLog.i("支付回调:用户取消");
			MoleSDKData.PayResultData resultData = new MoleSDKData.PayResultData();
			resultData.SetData("result_code", String.valueOf(502));
			MoleUtil.SendUnityEvent("NotifyPayResult", resultData.DataToString());
		}

	};

	/**
	 * A stored result_code of 0 means no init callback has arrived, so Init runs without an event.
	 * With 101 the failure is sent at once and Init runs again, so the game hears NotifyInitFinish
	 * twice. With 100 the success is resent and GumpSDK is not initialized again.
	 */
	@Override
	public void InitSDK() {
		MoleLog.i("Call InitSDK");
		int result_code = initData.GetInt("result_code");
		boolean re_init = false;
		if (result_code != 0) {
			SetInitDataEx();
			MoleUtil.SendUnityEvent("NotifyInitFinish", initData.DataToString());
			if (result_code == 101)
				re_init = true;
		} else
			re_init = true;
		if (re_init) {
			hasCallInit = true;
			Init();
		}
	}

	/**
	 * Reads gtsettings.txt from assets; an empty result only logs an error, so no NotifyInitFinish
	 * follows and hasCallInit stays set. A debug_mode of 1 turns logging on and any other value
	 * turns it off.
	 */
	private void Init() {
		String buffStr = MoleUtil.getFromAssets(appActivity, "gtsettings.txt");
		if (buffStr.length() > 0) {
			platform.StringToData(buffStr);
			if (platform.GetInt("debug_mode") == 1)
				MoleLog.showLog = true;
			else
				MoleLog.showLog = false;
			channelID = platform.GetData("channel_id");
			MoleLog.i("Read gtsettings:" + buffStr);
			InternalInit();
		} else {
			MoleLog.e("Read gtsettings.txt error!");
		}
	}

	/**
	 * GumpSDK.init runs on the UI thread with the app id, key and cached channel, and its result
	 * comes back through mInitObsv. Campaign dev mode follows the same debug_mode setting.
	 */
	private void InternalInit() {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CampaignAgent.enableDev(platform.GetInt("debug_mode") == 1);
				GumpSDK.init(appActivity, platform.GetData("app_id"),
						platform.GetData("app_key"), channelID,
						mInitObsv);
			}
		});
	}

	/**
	 * Copies the platform identifiers into initData so each NotifyInitFinish carries them
	 * alongside result_code.
	 */
	private void SetInitDataEx() {
		initData.SetData("app_id", platform.GetData("app_id"));
		initData.SetData("channel_id", platform.GetData("channel_id"));
		initData.SetData("extra_params", platform.GetData("extra_params"));
	}

	/**
	 * GumpSDK.start reports success, failure, cancel or denied permission through mUserObsv rather
	 * than returning a result.
	 */
	@Override
	public void Login() {
		MoleLog.i("Call Login");
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GumpSDK.start(appActivity);
			}
		});
	}

	/**
	 * The outcome arrives in onLogout, which either reports NotifyLogout or, after a forced
	 * logout, logs in again.
	 */
	@Override
	public void Logout() {
		MoleLog.i("Call Logout");
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GumpSDK.logout(appActivity);
			}
		});
	}

	@Override
	public void SwitchAccount() {
		MoleLog.i("Call SwitchAccount");
	}

	/**
	 * Maps GumpSDK account type codes to the names sent as account_type; for example 5 gives
	 * Facebook, and an unlisted code such as 3 gives Unknown.
	 */
	private String GetAccountTypeName(int accountType) {
		String accountTypeName = "Unknown";
		switch (accountType) {
		case 1:
			accountTypeName = "Lormebex";
			break;
		case 4:
			accountTypeName = "QuickRegist";
			break;
		case 5:
			accountTypeName = "Facebook";
			break;
		case 10:
			accountTypeName = "Line";
			break;
		case 8:
			accountTypeName = "google";
			break;
		}
		return accountTypeName;
	}

	/**
	 * Passes the same game data string unchanged to all three analytics trackers.
	 */
	@Override
	public void SubmitGameData(String game_data) {
		FacebookAnalytics.GetInst().SubmitGameData(game_data);
		AppsFlyerAnalytics.GetInst().SubmitGameData(game_data);
		UMengAnalytics.GetInst().SubmitGameData(game_data);
	}

	@Override
	public void ShowToolBar(boolean is_show) {
	}

	/**
	 * Only the UMeng tracker is told that the game is exiting.
	 */
	@Override
	public void ExitGame() {
		MoleLog.i("Call ExitGame");
		UMengAnalytics.GetInst().onExitGame();
	}

	@Override
	public String GetChannel() {
		return "";
	}

	@Override
	public String GetVersion() {
		return GumpSDK.getVersion();
	}

	@Override
	public void AddLocalPush(Context _in_context, String _in_data) {
	}

	@Override
	public void RemoveLocalPush(Context _in_context, String _in_data) {
	}

	@Override
	public void RemoveAllLocalPush(Context _in_context) {
	}

	/**
	 * Opens the campaign page on the UI thread with the order's user, server and role fields and
	 * saved_balance. A pay_type of 3 sends pType 1, and 4 sends pType 10.
	 */
	private void OpenWebActivity(final MoleSDKData.PayInfoData payData) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String pType = "10";
				if (payData.GetInt("pay_type") == PAYTYPE_ACTIVITY)
					pType = "1";
				CampaignAgent.kickingOff(appActivity, platform.GetData("app_id"),
						platform.GetData("app_key"), payData.GetData("user_id"),
						payData.GetData("server_id"),
						payData.GetData("server_name"),
						payData.GetData("role_id"),
						payData.GetData("role_name"),
						payData.GetInt("saved_balance"), pType);
			}
		});
	}

	/**
	 * Parses the order string, then branches on pay_type; only the IAP and third-party branches
	 * report back through mPayObsv.
	 */
	@Override
	public void PayItem(final String pay_info) {
		MoleSDKData.PayInfoData payData;
		MoleLog.i("Call PayItem:" + pay_info);
		payData = new MoleSDKData.PayInfoData();
		payData.StringToData(pay_info);
		int pay_type = payData.GetInt("pay_type");
		if (pay_type == PAYTYPE_ACTIVITY || pay_type == PAYTYPE_ACTIVITY2) {
			OpenWebActivity(payData);
		} else if (pay_type == PAYTYPE_IAP) {
			// The in-app purchase bundle sends item_id as product, real_price as amount and
			// bill_number as extraInfo, along with the server and role ids.
			final Bundle payInfo = new Bundle();
			payInfo.putString("product",
					payData.GetData("item_id"));
			payInfo.putFloat("amount",
					payData.GetFloat("real_price"));
			payInfo.putString("extraInfo",
					payData.GetData("bill_number"));
			payInfo.putString("serverId",
					payData.GetData("server_id"));
			payInfo.putString("roleId",
					payData.GetData("role_id"));
			appActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GumpSDK.iap(appActivity, payInfo, mPayObsv);
				}
			});
		} else if (pay_type == PAYTYPE_THIRDPAY) {
			// Third-party pay sends the same fields plus the role name as nick and the sessionKey
			// from the last login.
			final Bundle payInfo = new Bundle();
			payInfo.putString("nick", payData.GetData("role_name"));
			payInfo.putString("product",
					payData.GetData("item_id"));
			payInfo.putFloat("amount",
					payData.GetFloat("real_price"));
			payInfo.putString("extraInfo",
					payData.GetData("bill_number"));
			payInfo.putString("serverId",
					payData.GetData("server_id"));
			payInfo.putString("roleId",
					payData.GetData("role_id"));
			payInfo.putString("sessionKey", sessionKey);
			appActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GumpSDK.pay(appActivity, payInfo, mPayObsv);
				}
			});
		} else {
			// Any other pay_type fails at once with result_code 501, the same code as a purchase
			// error, and GumpSDK is not called.
			MoleLog.e("unknown pay type:" + pay_type);
			MoleSDKData.PayResultData resultData = new MoleSDKData.PayResultData();
			resultData.SetData("result_code", String.valueOf(501));
			MoleUtil.SendUnityEvent("NotifyPayResult", resultData.DataToString());
		}
	}

}
