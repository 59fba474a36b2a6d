/*
 * Runs a Google Play in-app purchase and ties it to an order fetched from the SDK server.
 * startBillingSetup shows a progress dialog, sets up the shared static IabHelper, registers a
 * purchases-updated receiver and queries inventory. Leftover purchases are consumed first, then
 * requestOrderId fetches an order id, which is passed as the extra data of the purchase flow. A
 * successful purchase is reported to the callback, uploaded with its signature and consumed.
 * Failures and cancels go to the callback and finish the activity unless a WebView is set. The
 * listener fields share orderId, skuId, the dialog and the static helper.
 */
package com.lormebex.sdk.googlepay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.api.ApiClient;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.util.DeviceInfo;
import com.lormebex.sdk.util.GumpLogger;
import com.lormebex.sdk.util.ResUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 这里只是简单调用Google Play支付流程。
 */
public class GooglePayHelper implements IabBroadcastReceiver.IabBroadcastListener {

    private static final String LOG_TAG = "Gump payment in GooglePayHelper";

    /****************************************************
     * payInfo
     */
    private String skuId;
    private String productName;
    private String price;

    private String generateOrderQuery;
    private String webVer;
    private String publicKey = "";

    /****************************************************
     * Shared billing state
     */
    public static IabBroadcastReceiver broadcastReceiver;
    /**
     * Replaced by every startBillingSetup call, and every listener here reads this shared
     * instance.
     */
    public static IabHelper iabHelper;
    static final int REQUEST_CODE_PURCHASE = 10001;

    /**
     * Set from the order response before the purchase flow starts, and reused in the result URL
     * loaded into the WebView after the upload.
     */
    private String orderId;
    private WebView webView;
    private PurchaseCallback purchaseCallback;

    private Activity activity;
    private ProgressDialog progressDialog;

    /**
     * Create helper from a payInfo bundle
     */
    public GooglePayHelper(Activity activity, String publicKey, Bundle bundle) {
        // The check runs before any field is set, so a missing bundle leaves no half-built helper.
        if (bundle == null) {
            throw new RuntimeException("payInfo is Null");
        }
        this.activity = activity;
        parsePayInfo(bundle);
        this.publicKey = publicKey;
        // The bundle path always sends web version "4"; the web path takes the version the page
        // reported.
        this.webVer = "4";
    }

    /**
     * Create helper from web payment parameters
     */
    public GooglePayHelper(Activity activity, String publicKey, String price, String skuId, String productName, String generateOrderQuery, String webVer) {
        this.activity = activity;
        this.skuId = skuId;
        this.price = price;
        this.productName = productName;
        this.generateOrderQuery = generateOrderQuery;
        this.webVer = webVer;
        this.publicKey = publicKey;
        // Only logs whether the key and sku are present, never their values.
        GumpLogger.info(LOG_TAG, "Google Play public key is " + (TextUtils.isEmpty(this.publicKey) ? "empty" : "got"));
        GumpLogger.info(LOG_TAG, "Google Play skuId is " + (TextUtils.isEmpty(skuId) ? "empty" : "got"));
    }


    public void parsePayInfo(Bundle bundle) {
        String serverId = bundle.getString(ApiConfig.ParamKeys.SERVER_ID);
        skuId = bundle.getString(ApiConfig.ParamKeys.PRODUCT);
        String extraInfo = bundle.getString(ApiConfig.ParamKeys.EXTRA_INFO);
        // productName holds the URL-encoded ROLE_ID value, which requestOrderId sends back under
        // the ROLE_ID key. URLEncoder.encode throws NullPointerException if that key is missing.
        productName = URLEncoder.encode(bundle.getString(ApiConfig.ParamKeys.ROLE_ID));
        // Bundle.getFloat returns 0.0 for a missing key. An amount of 6 becomes the string "6.0".
        price = String.valueOf(bundle.getFloat(ApiConfig.ParamKeys.AMOUNT));

        // The query deliberately ends with the AMOUNT key and "=", so requestOrderId can append
        // price directly. appId, appKey, userId and channelId are not URL-encoded, unlike the
        // three bundle values.
        this.generateOrderQuery = "appId=" + GumpSDK.appId + "&appKey=" + GumpSDK.appKey + "&userId=" + GumpSDK.payExtra
                + "&channelId=" + GumpSDK.channelId
                + "&" + ApiConfig.ParamKeys.SERVER_ID + "=" + URLEncoder.encode(serverId)
                + "&" + ApiConfig.ParamKeys.PRODUCT + "=" + URLEncoder.encode(skuId)
                + "&" + ApiConfig.ParamKeys.EXTRA_INFO + "=" + URLEncoder.encode(extraInfo)
                + "&sdk_ver=" + GumpSDK.SDK_VERSION + "&operator=" + DeviceInfo.getOperator()
                + "&" + ApiConfig.ParamKeys.AMOUNT + "=";

    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setPurchaseCallback(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    /**
     * 支付流程数据封装和第一步，发起支付。
     * 1、初始化
     * 2、调用QueryInventory
     * 3、请求Gump Orderid
     */
    public void startBillingSetup() {

        // Dismissed by showPayError, by the inventory listener when nothing is owned, or by
        // multiConsumeListener after consuming.
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
        // Create the helper, passing it our context and the public key to verify
        // signatures with
        iabHelper = new IabHelper(this.activity, this.publicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                GumpLogger.debug(LOG_TAG, "Setup finished.");

                // A null static helper is treated the same as a failed setup.
                if (!result.isSuccess() || GooglePayHelper.iabHelper == null) {
                    // Oh noes, there was a problem.
                    GumpLogger.warn(LOG_TAG, "Problem setting up in-app billing: " + result);
                    showPayError();
                    return;
                }

                // Dynamically register for broadcast messages about updated purchases.
                // The receiver must be registered after IabHelper is setup,
                // but before the first inventory query.
                broadcastReceiver = new IabBroadcastReceiver(GooglePayHelper.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                activity.registerReceiver(broadcastReceiver, broadcastFilter);

                // 设置setup完成,查询库存
                GumpLogger.debug(LOG_TAG, "Setup successful. Querying inventory.");
                try {
                    // If another async operation is running, this is only logged and the flow goes
                    // no further.
                    iabHelper.queryInventoryAsync(queryInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    GumpLogger.error(LOG_TAG, "Error querying inventory. Another async operation in progress.");
                }
            }
        });

    }

    /**
     * 支付第二步，查询库存：有未消耗的商品先消耗，否则请求Gump订单号。
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            GumpLogger.debug(LOG_TAG, "Query inventory finished.");
            if (result.isFailure() || GooglePayHelper.iabHelper == null) {
                showPayError();
                return;
            }

            GumpLogger.debug(LOG_TAG, "Query inventory was successful.");

            // Every owned purchase is consumed, not only the one matching skuId. Both branches end
            // in requestOrderId.
            List<Purchase> allPurchases = inventory.getAllPurchases();
            if (allPurchases == null || allPurchases.isEmpty()) {
                progressDialog.dismiss();

                GumpLogger.debug(LOG_TAG, "Initial inventory query finished; fetching Gump orderId.");
                requestOrderId();
            } else {
                GumpLogger.info(LOG_TAG, "We have something. Consuming it.");
                try {
                    iabHelper.consumeAsync(allPurchases, multiConsumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    GumpLogger.info(LOG_TAG, "Error consuming products. Another async operation in progress.");
                }
            }
        }
    };

    /**
     * 向服务器请求Gump订单号，成功后发起Google Play购买流程。
     */
    public void requestOrderId() {
        // Example: a query ending in "...&amount=" with price "6.0" gives
        // "...&amount=6.0&payType=Google&...&webVer=4&from=android".
        String url = this.generateOrderQuery + this.price + "&payType=Google" + "&" + ApiConfig.ParamKeys.SUB_PAY_GATE_ID + "=1003000" + "&" + ApiConfig.ParamKeys.ROLE_ID + "=" + this
                .productName + "&webVer=" + this.webVer + "&from=android";

        // Removes every '?', so a query passed in with a leading '?' from the web page still
        // splits cleanly.
        url = url.replace("?", "");
        String[] searchString = url.split("&");
        Map<String, Object> map = new HashMap<String, Object>();
        for (String str : searchString) {
            // "a=b=c" keeps only "b". Both "key=" and "key" yield a single element, so they map to
            // "". A repeated key keeps its last value. Values stay URL-encoded as built.
            String[] keyValueArr = str.split("=");
            if (keyValueArr.length > 1) {
                map.put(keyValueArr[0], keyValueArr[1]);

            } else {
                map.put(keyValueArr[0], "");
            }
        }

        ApiClient.getInstance().getOrder(map)

                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        GumpLogger.error(LOG_TAG, "Error generating order. " + e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseBody o) {
                        handleResponse(o);
                    }

                    private void handleResponse(ResponseBody o) {
                        if (o != null) {
                            GumpLogger.debug(LOG_TAG, "/v1/order/generate.do response:" + o);

                            JSONObject jobj = null;
                            try {
                                // ResponseBody.string() consumes the body, so it is read only once
                                // here.
                                jobj = new JSONObject(o.string());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            // Only a SUCCESS code launches the purchase. Any other code, or a body
                            // that is not JSON, ends the flow with no callback.
                            if (jobj != null && jobj.optInt("code") == ApiConfig.ResultCodes.SUCCESS) {
                                orderId = jobj.optJSONObject("data").optString("orderId");
                                GumpLogger.debug(LOG_TAG, "Fetching Gump orderId finished,launching GP purchase.");
                                // The order id travels with the Google Play purchase as its extra
                                // data.
                                launchPurchaseFlow(orderId, skuId);
                            }
                        }

                    }
                });

    }

    /**
     * 支付失败，提示用户并返回结果给SDK调用者
     */
    private void showPayError() {
        // The dialog may be null or already dismissed, depending on which step failed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Toast.makeText(activity, ResUtil.getString(activity, "pay_error"), Toast.LENGTH_SHORT).show();
        if (purchaseCallback != null) {
            purchaseCallback.onPurchaseError(-1, "Can't complete purchasing flow with Goolge Play.");
        }
        // Without a WebView (the bundle path) the activity is finished; with one, the page stays
        // open.
        if (webView == null) {
            activity.finish();
        }
    }

    /**
     * 发起Google Play购买流程，结果由purchaseListener处理。
     *
     * @param oid   Gump订单号
     * @param skuId 商品ID
     */
    synchronized protected void launchPurchaseFlow(String oid, String skuId) {
        try {
            iabHelper.launchPurchaseFlow(activity, skuId, REQUEST_CODE_PURCHASE, purchaseListener, oid);
        } catch (IabHelper.IabAsyncInProgressException e) {
            GumpLogger.error(LOG_TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * 通知App购买完成，并把购买结果上传到服务器；之后在WebView中加载结果页，或结束Activity。
     * @param purchase
     */
    private void uploadPurchaseResult(final Purchase purchase) {
        // The callback fires before the upload, so it does not depend on the server's answer.
        if (purchaseCallback != null) purchaseCallback.onPurchaseCompleted(null);
        final ProgressDialog loadingDialog = ProgressDialog.show(activity, "", ResUtil.getString(activity, "loading"));
        // Sends the purchase's original JSON and signature to the server.
        ApiClient.getInstance().payGp(purchase.getOriginalJson(),purchase.getSignature())

                .subscribe(new Subscriber<ResponseBody>() {

                    @Override
                    public void onCompleted() {
                        loadingDialog.cancel();

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onNext(ResponseBody o) {
                        handleResponse(o);
                    }

                    private void handleResponse(ResponseBody o) {
                        // The loading dialog is cancelled in onCompleted or onError, not here. On
                        // the web path the page is sent to the result for orderId.
                        if (webView != null) {
                            webView.loadUrl(ApiConfig.getBaseUrl() + "/v2/p/result.do?" + "oid=" + orderId);
                        } else if (activity != null) {
                            activity.finish();
                        }

                    }
                });
    }

    /**
     * Reuses queryInventoryListener, so purchases reported by the broadcast are consumed and a new
     * order is then requested, as during setup.
     */
    @Override
    public void receivedBroadcast() {
         /* In response to this broadcast, we can use IabHelper
             * to get notified of all purchases made by this user (including purchases made
             * elsewhere) with the queryInventoryAsync
             * method.
             */
        GumpLogger.debug(LOG_TAG, "Received broadcast notification. Querying inventory.");
        try {
            iabHelper.queryInventoryAsync(queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            GumpLogger.error(LOG_TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * 用户取消支付，返回结果给App
     */
    private void handleCancel() {
        if (purchaseCallback != null) purchaseCallback.onPurchaseCanceled();
        // Follows the same rule as showPayError: the activity closes only when no WebView hosts
        // the flow.
        if (webView == null) activity.finish();
    }

    /**
     * 支付第三步，购买结束后上传结果并消耗商品。
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            GumpLogger.info(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // A null static helper counts as a failure. The response code picks cancel or error.
            if (iabHelper == null || result.isFailure()) {
                // -1005: the user canceled the purchase
                if (result.getResponse() == -1005) handleCancel();
                else
                    showPayError();
                return;
            }
            GumpLogger.debug(LOG_TAG, "Purchase successful.");
            GumpLogger.debug(LOG_TAG, "Uploading GP purchasing result.");
            // The upload and the consume start together; consuming does not wait for the server
            // response.
            uploadPurchaseResult(purchase);
            try {
                iabHelper.consumeAsync(purchase, consumeListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                GumpLogger.error(LOG_TAG, "Error consuming product. Another async operation in progress.");
            }

        }
    };

    /**
     * 消耗商品完成。
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            GumpLogger.debug(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // The consume result is only logged; a failed consume is not retried here.
            if (iabHelper != null) {
                GumpLogger.debug(LOG_TAG, "Consuming result:" + result);
            }
        }
    };

    /**
     * 支付第一步中，消耗之前购买未消耗的商品，然后请求订单号。
     */
    IabHelper.OnConsumeMultiFinishedListener multiConsumeListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            // Failed consumes are logged, but the flow still continues to the order request.
            for (IabResult result : results) {
                if (!result.isSuccess()) {
                    GumpLogger.error(LOG_TAG, "Consume failed :" + result + "," + result.getResponse());
                }
            }
            progressDialog.dismiss();

            requestOrderId();
            GumpLogger.debug(LOG_TAG, "Multi inventories consumed");

        }
    };

}
