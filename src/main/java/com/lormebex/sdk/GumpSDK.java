/*
 * Static entry point of an Android SDK. init stores the app credentials and the application
 * context in static fields, then asks the server for init parameters and reports one CODE value to
 * the callback. The other methods start ContainerActivity or PaymentActivity, clear the login
 * state, or query a risk switch, handing results back through callbacks that are kept in static
 * fields. iap reads the stored application context, so init must run first.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lormebex.sdk.ApiConfig.ParamKeys;
import com.lormebex.sdk.api.ApiClient;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.callback.ResultCallback;
import com.lormebex.sdk.googlepay.ExternalPayHelper;
import com.lormebex.sdk.passport.PassportListener;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.passport.SessionManager;
import com.lormebex.sdk.passport.fb.FacebookLogin;
import com.lormebex.sdk.passport.social.SocialLogin;
import com.lormebex.sdk.util.GumpLogger;
import com.lormebex.sdk.util.ResUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class GumpSDK {
    private static final String TAG = "GumpSDK";

    public static final String SDK_VERSION = "4.6.5";
    public static final int SDK_VERSION_CODE = 62;

    /**
     * Result codes passed to InitializeCallback.initComplete; in this class only OK and
     * ERR_FETCH_INIT_PARAMS are ever sent.
     */
    public static final class CODE {
        public static final int OK = 0;
        public static final int ERR_LOGIN_FAILED = 100;
        public static final int ERR_LOGIN_CANCELED = 110;
        public static final int ERR_FETCH_INIT_PARAMS = 130;
    }

    public static String appId;
    /**
     * Set only by the four-argument pay and kept until the next such call, so a later pay without
     * extra leaves the old value in place.
     */
    public static String payExtra;
    public static int vkId;//vk平台的id
    public static String wechatId;
    public static String appKey;
    /**
     * Default matches the value the four-argument init passes.
     */
    public static String channelId = "1000";
    public static LoginStateListener userStateListener = null;
    /**
     * Overwritten by every pay and iap call, so only the most recent purchase callback is kept.
     */
    public static PurchaseCallback purchaseCallback = null;
    /**
     * Holds the application context rather than an Activity; stays null until init runs.
     */
    private static Context applicationContext;
    private final static SDKSettings settings = new SDKSettings();

    public static void init(final Context context, String appId, String appKey, String channelId, final InitializeCallback callback) {
        GumpLogger.e(TAG, "GumpSDK " + SDK_VERSION + " initializing...");
        GumpLogger.e(TAG, "appId=" + appId);

        GumpSDK.appId = appId;
        GumpSDK.appKey = appKey;
        GumpSDK.channelId = channelId;
        applicationContext = context.getApplicationContext();

        GumpPreference.getInstance(context).saveAppId(appId);

        // Runs before the init request is sent, and its result does not block that request.
        SessionManager.getInstance().checkToken();

        final ApiClient client = ApiClient.getInstance();
        // The response arrives asynchronously; the callback is invoked once, from either onError
        // or onNext.
        client.initSdk().subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
                }
            }

            @Override
            public void onNext(ResponseBody o) {
                // Stays null if the body cannot be read or is not valid JSON, which sends control
                // to the else branch so the caller gets ERR_FETCH_INIT_PARAMS rather than an
                // exception.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(o.string());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 100000 为服务端返回的成功码
                if (jsonObject != null && jsonObject.optInt(ParamKeys.CODE) == ApiConfig.ResultCodes.SUCCESS) {
                    // optString and optInt return an empty string and 0 when a key is absent, so
                    // missing fields do not fail init.
                    JSONObject json = jsonObject.optJSONObject("data");
                    wechatId = json.optString("wechatId");
                    vkId = json.optInt("vkId");
                    if (callback != null) {
                        callback.initComplete(CODE.OK);
                    }
                } else {
                    if (callback != null) {
                        callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
                    }
                }
            }
        });
    }

    /**
     * Uses the default channel "1000".
     */
    public static void init(final Context context, String appId, String appKey, final InitializeCallback callback) {
        init(context, appId, appKey, "1000", callback);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getVersion() {
        return SDK_VERSION;
    }

    public static SDKSettings getSettings() {
        return settings;
    }

    //设置状态监听
    public static void setUserStateListener(LoginStateListener l) {
        userStateListener = l;
    }

    ///////////////////////////////////////////////////////////////////////////
    // starter
    ///////////////////////////////////////////////////////////////////////////
    private static void startContainer(Activity from, int action) {
        final Intent intent = new Intent(from, ContainerActivity.class);
        // The container reads this extra to decide which screen to show.
        intent.putExtra("action_type", action);
        from.startActivity(intent);
    }

    /**
     * 按保存的动作类型启动容器界面
     */
    public static void start(Activity from) {
        // Uses the action type saved in preferences; after logout this is -1.
        startContainer(from, GumpPreference.getInstance(from).getActionType());
    }

    /**
     * 注销登陆
     */
    public static void logout(final Activity from) {
        // Reset first so a later start passes -1 instead of the last action.
        GumpPreference.getInstance(from).setActionType(-1);

        // 7: Facebook 登录, 8: 其他第三方登录
        if (GumpPreference.getInstance(from).getLoginType() == 7) {
            FacebookLogin.logout(from);
        } else if (GumpPreference.getInstance(from).getLoginType() == 8) {
            SocialLogin.logout(from);
        }

        // onLogout fires only when the passport reports ACTION_LOGOUT; errors are swallowed, so
        // the state listener is not told about a failed logout.
        PassportManager.getInstance(from).logout(new PassportListener() {
            @Override
            public void onError(int type, String message) {
            }

            @Override
            public void onActionSucced(int actionType, Object result) {
                if (actionType == PassportManager.ACTION_LOGOUT) {
                    if (userStateListener != null)
                        userStateListener.onLogout();
                }
            }
        });
    }

    /**
     * 支付
     */
    public static void pay(Activity from, Bundle params, String extra, PurchaseCallback callback) {
        payExtra = extra;
        // extra is stored before delegating, so PaymentActivity starts with payExtra already set.
        pay(from, params, callback);
    }

    public static void pay(Activity from, Bundle params, final PurchaseCallback callback) {
        purchaseCallback = callback;

        Intent intent = new Intent(from, PaymentActivity.class);
        // true marks the regular payment path; iap passes false together with an online flag.
        intent.putExtra("inflateView", true);
        intent.putExtra(ParamKeys.PAY_INFO, params);
        from.startActivity(intent);
    }

    /**
     * 内购支付
     */
    public static void iap(final Activity act, final Bundle payInfo, final PurchaseCallback purchaseCallback) {
        GumpSDK.purchaseCallback = purchaseCallback;
        // The online check is asynchronous; for ACTION_CHECK_ONLINE, result[0] is the boolean
        // online flag.
        ExternalPayHelper.checkPackageOnline(getApplicationContext().getPackageName(), new ExternalPayHelper.ActionListener() {
            @Override
            public void onActionDone(int actionType, Object... result) {
                if (actionType == ExternalPayHelper.ActionListener.ACTION_CHECK_ONLINE) {
                    boolean isOnline = (boolean) result[0];
                    // The dialog appears only when the package is offline and billing is also
                    // unavailable; offline with billing available still opens PaymentActivity with
                    // online set to false.
                    if (!isOnline && !ExternalPayHelper.isBillingAvailable(GumpSDK.getApplicationContext())) {//不在线且内购不可用时提示前往应用市场
                        final Dialog dialog = new Dialog(act, ResUtil.getStyleId(act, "NotesDialog"));
                        dialog.setContentView(ResUtil.getLayoutId(act, "dialog_external_package"));
                        dialog.findViewById(ResUtil.getViewId(act, "launch")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ExternalPayHelper.openMarket(act);
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                        // Cancellation is reported as soon as the dialog shows, whether or not the
                        // user goes on to open the market.
                        if (GumpSDK.purchaseCallback != null)
                            GumpSDK.purchaseCallback.onPurchaseCanceled();
                    } else {
                        // PaymentActivity receives the online flag so it can tell which of the two
                        // allowed cases it is in.
                        Intent intent = new Intent(act, PaymentActivity.class);
                        intent.putExtra("inflateView", false);
                        intent.putExtra("online", isOnline);
                        intent.putExtra(ParamKeys.PAY_INFO, payInfo);
                        act.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 风控
     */
    public static void checkRisk(Context context, final ResultCallback callback) {
        try {
            // Flag 1 is PackageManager.GET_ACTIVITIES; only versionName is used from the result.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 1).versionName;
            // The third argument joins the OS release and device model, for example "13/SM-G991B".
            ApiClient.getInstance().switchContentDisplay(context.getPackageName(), version, Build.VERSION.RELEASE + "/" + Build.MODEL).subscribe(new Subscriber<ResponseBody>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Network errors are only printed; the callback is not invoked, and the same
                    // holds for parse failures and NameNotFoundException below.
                    e.printStackTrace();
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    if (responseBody != null) {
                        try {
                            JSONObject result = new JSONObject(responseBody.string());
                            GumpLogger.log(TAG, "/content_display_switch.do==>" + result.toString());

                            // A missing or non-boolean data field yields false.
                            boolean showRisk = result.optBoolean("data", false);

                            if (callback != null)
                                callback.onResult(showRisk);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
