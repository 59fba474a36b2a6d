/*
 * Hands a purchase to a separate billing app instead of handling it in this process.
 * checkPackageOnline asks the server about an external package and stores the package name it
 * returns in targetPackage. startPurchase then generates an order on the server and launches that
 * package's billing activity for a result. The host activity forwards its results to
 * onActivityResult, which passes the pay outcome to pendingListener. Both fields are static:
 * billing intents rely on targetPackage having been stored first, and a new startPurchase replaces
 * the pending listener. openMarket opens the store page for that same package.
 */
package com.lormebex.sdk.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lormebex.sdk.ApiConfig.ParamKeys;
import com.lormebex.sdk.ApiConfig.ResultCodes;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.api.ApiClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class ExternalPayHelper {
    /**
     * Set from the server's packageName reply, not from the argument passed to checkPackageOnline;
     * it is an empty string if the reply lacks that field, and it stays unchanged when the code is
     * not SUCCESS.
     */
    private static String targetPackage;

    /**
     * Checks and payments are both reported through one method, and the meaning of args depends on
     * action.
     */
    public interface ActionListener {
        int ACTION_CHECK_ONLINE = 1;// onActionDone() args: isOnline
        int ACTION_PAY = 2;// onActionDone() args: resultCode

        void onActionDone(int action, Object... args);
    }

    /**
     * Overwritten by each startPurchase call, so only the latest caller hears the pay result.
     */
    private static ActionListener pendingListener;// 支付结果回调
    /**
     * Identifies the billing activity's result in onActivityResult, so the host activity must not
     * use this request code for anything else.
     */
    public static final int REQUEST_CODE = 38470;
    private static final String TAG = "ExternalPayHelper";

    // 检测外部跳转包上线情况
    public static void checkPackageOnline(String externalPackage, final ActionListener onlineListener) {
        Map<String, Object> params = ApiClient.getInstance().buildBaseParams();
        params.put("packageName", externalPackage);
        // isPackageOnline observes on the main thread, so these callbacks run there.
        ApiClient.getInstance().isPackageOnline(params).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures go to GumpSDK.purchaseCallback with code -1, not to onlineListener, so
                // the listener hears nothing on error.
                if (GumpSDK.purchaseCallback != null) {
                    GumpSDK.purchaseCallback.onPurchaseError(-1, "Can't check the package online.");
                }
            }

            @Override
            public void onNext(ResponseBody o) {
                handleResponse(o);
            }

            public void handleResponse(ResponseBody responseBody) {
                try {
                    // string() reads and consumes the whole body, so it can be called only once.
                    JSONObject json = new JSONObject(responseBody.string());
                    if (ResultCodes.SUCCESS == json.optInt("code")) {
                        // optBoolean gives false when isOnline is missing, so a reply without that
                        // field counts as offline.
                        boolean isOnline = json.optBoolean("isOnline");
                        targetPackage = json.optString("packageName");
                        if (onlineListener != null) {
                            onlineListener.onActionDone(ActionListener.ACTION_CHECK_ONLINE, isOnline);
                        }
                    } else {
                        // A non-success code is routed through onError with a null throwable; that
                        // path uses only GumpSDK.purchaseCallback.
                        onError(null);
                    }
                } catch (JSONException e) {
                    // A malformed body or a read failure is only printed; neither onlineListener
                    // nor purchaseCallback is told.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 使用第三方支付
    public static void startPurchase(final Activity activity, Bundle params, ActionListener listener) {
        pendingListener = listener;
        // userId carries GumpSDK.payExtra; appId, appKey, payExtra and channelId go in without URL
        // encoding, unlike the bundle strings below.
        String publicParams = "appId=" + GumpSDK.appId
                + "&appKey=" + GumpSDK.appKey
                + "&userId=" + GumpSDK.payExtra;
        final String channelId = "&channelId=" + GumpSDK.channelId;
        // SERVER_ID, PRODUCT, EXTRA_INFO and ROLE_ID must be present in the bundle, because
        // URLEncoder.encode below does not accept null.
        String serverId = params.getString(ParamKeys.SERVER_ID);
        final String product = params.getString(ParamKeys.PRODUCT);
        String extraInfo = params.getString(ParamKeys.EXTRA_INFO);
        String roleId = params.getString(ParamKeys.ROLE_ID);
        // getFloat gives 0.0f for a missing key; String.valueOf(6.99f) yields "6.99", which is
        // appended unencoded.
        String amount = String.valueOf(params.getFloat(ParamKeys.AMOUNT));

        StringBuilder builder = new StringBuilder();
        builder.append(publicParams)
                .append(channelId)
                .append("&").append(ParamKeys.SERVER_ID).append("=").append(URLEncoder.encode(serverId))
                .append("&").append(ParamKeys.PRODUCT).append("=").append(URLEncoder.encode(product))
                .append("&").append(ParamKeys.EXTRA_INFO).append("=").append(URLEncoder.encode(extraInfo))
                .append("&").append("sdk_ver").append("=").append(GumpSDK.SDK_VERSION)
                .append("&").append(ParamKeys.AMOUNT).append("=").append(amount)
                .append("&").append("payType").append("=").append("Google")
                .append("&").append(ParamKeys.SUB_PAY_GATE_ID).append("=").append("1003000")
                .append("&").append(ParamKeys.ROLE_ID).append("=").append(URLEncoder.encode(roleId))
                .append("&from=").append("android_pack");
        // URLEncoder turns "?" into %3F, so this removal can only touch the unencoded values such
        // as appKey or payExtra.
        String reqParams = builder.toString().replace("?", "");
        // Splitting on "&" and then "=" works because encoded values hold neither character raw,
        // so unencoded values must not hold them either. For "key=abc", kv is ["key", "abc"]; for
        // "key=", split drops the trailing empty string, kv has length 1, and the value becomes
        // "".
        String[] keyValuesArr = reqParams.split("&");
        Map<String, Object> keyValueMap = new HashMap<>();
        for (int i = 0; i < keyValuesArr.length; i++) {
            String paramKeyValue = keyValuesArr[i];
            String[] kv = paramKeyValue.split("=");
            if (kv.length > 1) {
                // A repeated key keeps the last value, as HashMap.put overwrites.
                keyValueMap.put(kv[0], kv[1]);
            } else {
                keyValueMap.put(kv[0], "");
            }
        }

        // The map goes out as an encoded query, so the percent-encoded values reach the server
        // unchanged.
        ApiClient.getInstance().generateOrder(keyValueMap).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onNext(ResponseBody o) {
                handleResponse(o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Error generating order. " + e.getMessage());
                // A failed generation reports RESULT_FIRST_USER as the pay result, the same code
                // the listener gets when the server rejects the order.
                pendingListener.onActionDone(ActionListener.ACTION_PAY, Activity.RESULT_FIRST_USER);
            }

            public void handleResponse(ResponseBody responseBody) {
                if (null != responseBody) {
                    Log.i(TAG, "/v1/order/generate.do response:" + responseBody.toString());
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseBody.string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (json != null && json.optInt("code") == ResultCodes.SUCCESS) {
                        // orderId and payKitProductId come from the data object; optString gives
                        // "" when either is absent.
                        String orderId = json.optJSONObject("data").optString("orderId");
                        String skuId = json.optJSONObject("data").optString("payKitProductId");
                        // The intent is limited to targetPackage, so checkPackageOnline must have
                        // stored it; the extras pass the app, channel, SKU and order ids.
                        Intent intent = createBillingIntent();
                        intent.putExtra("appId", GumpSDK.appId);
                        intent.putExtra("channelId", GumpSDK.channelId);
                        intent.putExtra("skuId", skuId);
                        intent.putExtra("orderId", orderId);
                        // The result returns through the host activity's onActivityResult, which
                        // must call this class's onActivityResult for pendingListener to hear it.
                        activity.startActivityForResult(intent, REQUEST_CODE);
                    } else {
                        pendingListener.onActionDone(ActionListener.ACTION_PAY, Activity.RESULT_FIRST_USER);
                    }
                }
            }
        });
    }

    /**
     * Returns true only for REQUEST_CODE, so the host can pass other results on. resultCode is
     * forwarded untouched, for example RESULT_OK or RESULT_CANCELED from the billing app.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = true;
        switch (requestCode) {
            case REQUEST_CODE:
                // 第三方支付结果
                if (null != pendingListener) {
                    // pendingListener is not cleared afterwards, so a later result with the same
                    // request code reaches it again.
                    pendingListener.onActionDone(ActionListener.ACTION_PAY, resultCode);
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private static Intent createBillingIntent() {
        // An implicit intent with a custom action, limited to targetPackage by setPackage.
        Intent intent = new Intent("gpt.game.tool.BILLING");
        intent.setPackage(targetPackage);
        return intent;
    }


    // 打开对应的外部market页面
    public static void openMarket(Activity activity) {
        // Does nothing when no package has been stored. Any exception, such as
        // ActivityNotFoundException when the store app is missing, is caught and ignored.
        try {
            if (!TextUtils.isEmpty(targetPackage)) {
                // Opens the store's details page for targetPackage in the Play Store app; NEW_TASK
                // starts it in its own task.
                Uri uri = Uri.parse("market://details?id=" + targetPackage);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Exception exception) {

        }
    }

    // Whether any activity handles the billing intent of the target package.
    public static boolean isBillingAvailable(Context context) {
        // Builds the same intent as startPurchase, so the answer depends on the targetPackage
        // stored by checkPackageOnline; flags 0 applies no extra filtering.
        Intent intent = createBillingIntent();
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list != null && list.size() > 0;
    }
}
