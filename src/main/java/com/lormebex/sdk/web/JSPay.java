/*
 * Bridges the payment page's JavaScript to the SDK. The page reports its version, closes the
 * window with a result, asks whether Google Play is present and starts a Google Play purchase.
 * payWithGP builds a GooglePayHelper from the stored order query, the last reported webVer and
 * this WebView, so the purchase result later loads back into the same page.
 */
package com.lormebex.sdk.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.PaymentActivity;
import com.lormebex.sdk.googlepay.GooglePayHelper;
import com.lormebex.sdk.util.DeviceInfo;
import com.lormebex.sdk.util.GumpLogger;

/**
 *
 * js调用java方法的类
 */
public class JSPay {

    private static final String TAG = "JSPay";

    private PaymentActivity context;

    private String generateOrderUrlQuery;
    private String webVer;
    private WebView web;


    public JSPay(Context context, WebView web, String generateOrderUrlQuery) {
        // The cast requires a PaymentActivity; any other Context throws ClassCastException.
        this.context = (PaymentActivity) context;
        this.generateOrderUrlQuery = generateOrderUrlQuery;
        this.web = web;
    }


    /**
     * 获取WebView 版本号
     *
     * @param webVer
     */
    @JavascriptInterface
    public void webVer(String webVer) {
        // Stays null until the page calls this, and payWithGP passes whatever is stored at that
        // moment.
        this.webVer = webVer;
    }

    /**
     * 关闭窗口
     *
     * @param result
     */
    @JavascriptInterface
    public void closeWin(String result, String msg, String point) {
        // The activity finishes first. A null or empty result reports a cancel; any other value
        // reports completion.
        context.finish();
        if (GumpSDK.purchaseCallback != null) {
            if (TextUtils.isEmpty(result)) GumpSDK.purchaseCallback.onPurchaseCanceled();
            else GumpSDK.purchaseCallback.onPurchaseCompleted(null);
        }
    }

    /**
     * google play 支付
     *
     * @param publicKey
     * @param skuId
     * @param price
     * @param productName
     */
    @JavascriptInterface
    public void payWithGP(String publicKey, String skuId, String price, String productName) {
        if (context != null) {
            // A new helper is built per call, each replacing the shared static IabHelper when
            // setup starts.
            GooglePayHelper helper = new GooglePayHelper(context, publicKey, price, skuId, productName, generateOrderUrlQuery, webVer);
            helper.setWebView(web);
            helper.setPurchaseCallback(GumpSDK.purchaseCallback);
            helper.startBillingSetup();
        }

    }

    /**
     * 蓝付 支付
     *
     * @param cash
     * @param point
     * @param phoneNum
     * @param qqNum
     */
    @JavascriptInterface
    public void payWithBlue(int cash, int point, String phoneNum, String qqNum) {
        // Only logs; no payment is started.
        GumpLogger.debug(TAG, "Blue payment has been not supported!");
    }


    @JavascriptInterface
    public boolean hasGP() {
        return DeviceInfo.hasGooglePlay();
    }
}
