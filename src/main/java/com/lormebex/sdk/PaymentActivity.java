/*
 * Runs one payment attempt in an Activity, choosing its mode from the launching Intent's extras.
 * With inflateView true, it shows either the server's payment page or, for a matching result URI,
 * the result page in a WebView with a JavaScript bridge named "sdk". With inflateView false, it
 * starts either the Google Play flow, which first fetches a public key from the server, or the
 * ExternalPayHelper purchase. Outcomes reach the app through the static GumpSDK.purchaseCallback.
 * Billing state lives in static fields of GooglePayHelper, and onDestroy releases and clears it.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormebex.sdk.api.ApiClient;
import com.lormebex.sdk.util.DeviceInfo;
import com.lormebex.sdk.util.GumpLogger;
import com.lormebex.sdk.util.ResUtil;
import com.lormebex.sdk.googlepay.ExternalPayHelper;
import com.lormebex.sdk.googlepay.GooglePayHelper;
import com.lormebex.sdk.web.JSPay;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

/**
 * Hosts the payment web page and the Google Play purchase flows.
 */
public class PaymentActivity extends Activity {

    private static final String TAG = "Acme Payment in PaymentActivity";
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Kept so that onDestroy can unsubscribe the key request, which stops its callbacks from
     * running against a finished Activity.
     */
    private Subscription initSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same landscape flag also selects the "/wide" page variant in loadPaymentPage.
        setRequestedOrientation(GumpSDK.getSettings().isScreenLandscape /* widescreen */
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        // With no extras, the web page is shown. The online flag matters only when inflateView is
        // false, where it picks the Google Play flow over the external one.
        boolean inflateView = intent.getBooleanExtra("inflateView", true);
        boolean online = intent.getBooleanExtra("online", false);

        // Called in every mode but builds views only when inflateView is true. Otherwise webView
        // and progressBar stay null, which is why onBackPressed checks webView.
        initWebView(inflateView);

        if (inflateView) {
            // A result URI takes precedence over the payment page.
            String path = parseResultPath(getIntent());
            if (path != null) {
                loadResultPage(path);
            } else {
                loadPaymentPage();
            }
        } else {
            if(online) startGooglePlayFlow();
            else startIapFlow();
        }
    }

    /**
     * Passes the pay info Bundle to ExternalPayHelper and maps the result code it reports for
     * ACTION_PAY: RESULT_OK to completed, RESULT_CANCELED to canceled, and any other code to error
     * -1. Only an ACTION_PAY report finishes the Activity; other actions leave it open.
     */
    public void startIapFlow() {
        Bundle payInfo = getIntent().getBundleExtra(ApiConfig.ParamKeys.PAY_INFO);
        ExternalPayHelper.ActionListener listener = new ExternalPayHelper.ActionListener() {
            @Override
            public void onActionDone(int action, Object... data) {
                if (action == ExternalPayHelper.ActionListener.ACTION_PAY) {
                    // data[0] must be an Integer result code, otherwise the cast fails.
                    switch ((Integer) data[0]) {
                        case Activity.RESULT_OK:
                            if (GumpSDK.purchaseCallback != null) {
                                GumpSDK.purchaseCallback.onPurchaseCompleted(null);
                            }
                            break;
                        case Activity.RESULT_CANCELED:
                            if (GumpSDK.purchaseCallback != null) {
                                GumpSDK.purchaseCallback.onPurchaseCanceled();
                            }
                            break;
                        default:
                            if (GumpSDK.purchaseCallback != null) {
                                GumpSDK.purchaseCallback.onPurchaseError(-1, "Can't complete the google play iap.");
                            }
                            break;
                    }
                    finish();
                }
            }
        };

        ExternalPayHelper.startPurchase(this, payInfo, listener);
    }

    /**
     * Shows a progress dialog and requests the server's Google Play settings through initGoogle.
     * On a success code, it builds a GooglePayHelper from the returned public key and the pay
     * info, then starts billing setup. A request error, an unreadable body or any other code ends
     * in failInit, which reports error -1 and closes the Activity.
     */
    public void startGooglePlayFlow() {

        GumpLogger.log(TAG, "Starting iap...");
        // The dialog is cancelled in both onCompleted and onError, so it closes whichever way the
        // stream ends.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", ResUtil.getString(this, "loading"));
        initSubscription = ApiClient.getInstance()
                .initGoogle()
                .subscribe(new Subscriber<ResponseBody>() {

                    @Override
                    public void onCompleted() {
                        progressDialog.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.cancel();
                        failInit();
                    }

                    @Override
                    public void onNext(ResponseBody o) {
                        parseInitResponse(o);
                    }

                    public void parseInitResponse(ResponseBody resBody) {
                        JSONObject json = null;
                        try {
                            // string() reads and consumes the body. A read or parse failure leaves
                            // json null, which leads to failInit below.
                            json = new JSONObject(resBody.string());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (json != null) {
                            GumpLogger.log(TAG, "/v1/init_google.do==>" + json.toString());

                            int code = json.optInt(ApiConfig.ParamKeys.CODE);
                            if (code == ApiConfig.ResultCodes.SUCCESS) {
                                // 解析iap公钥
                                String pubKey = json.optJSONObject("data")
                                        .optString("google");

                                // The billing helper gets the same PAY_INFO Bundle the web flow
                                // uses.
                                Bundle payInfo = getIntent().getBundleExtra(ApiConfig.ParamKeys.PAY_INFO);
                                GooglePayHelper googlePayHelper = new GooglePayHelper(PaymentActivity.this, pubKey, payInfo);
                                // From here on, the helper holds the SDK callback itself; this
                                // Activity reports no outcome for this flow.
                                googlePayHelper.setPurchaseCallback(GumpSDK.purchaseCallback);
                                googlePayHelper.startBillingSetup();
                            } else {
                                GumpLogger.log(TAG, "response code:" + code);
                                failInit();
                            }
                        } else {
                            failInit();
                        }
                    }

                    public void failInit() {
                        if (GumpSDK.purchaseCallback != null) {
                            GumpSDK.purchaseCallback.onPurchaseError(-1, "Can't fetch the google pubkey from Acme.");
                        }
                        finish();
                    }
                });
    }

    /**
     * 如果intent来自于某种url结果返回，返回path，否则返回null
     */
    private String parseResultPath(Intent intent) {
        // Only the host is compared, not the scheme. For example, a URI with host com.evvodor.sdk
        // and path "/A1" yields "/A1".
        Uri data = intent.getData();
        if (data != null) {
            String host = data.getHost();
            if ("com.evvodor.sdk".equals(host)) {
                return data.getPath();
            }
        }

        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles a result URI delivered to an already running instance. Unlike onCreate, it
        // ignores intents without one, leaving the current page in place. It relies on webView
        // existing, which holds only when the Activity was created with inflateView true.
        String path = parseResultPath(intent);
        if (path != null) {
            loadResultPage(path);
        }
    }

    private void loadResultPage(String path) {
        // A bare "/" carries no order id, so nothing is loaded.
        if (path.length() > 1) { // path start with '/'
            // This bridge gets a null query string, unlike the one built in loadPaymentPage.
            webView.addJavascriptInterface(new JSPay(this, webView, null), "sdk");
            String paymentVersion = GumpSDK.getSettings().getPaymentVersion().toString();

            // For example, path "/A1" becomes base URL + payment version + "/p/result.do?oid=A1".
            String url = ApiConfig.getBaseUrl() + paymentVersion+"/p/result.do?oid=" + path.substring(/* skip '/' */1);
            webView.loadUrl(url);
        }
    }

    /**
     * Load SDK payment web interface
     */
    private void loadPaymentPage() {
        // The page URL is base host + payment version, then "/wide" in landscape, then
        // "/p/index.do".
        String paymentVersion = GumpSDK.getSettings().getPaymentVersion().toString();
        StringBuilder url = new StringBuilder(ApiConfig.getBaseUrl())
                .append(paymentVersion+(GumpSDK.getSettings().isScreenLandscape ? "/wide" : ""))
                .append("/p/index.do");
        // query is kept apart from url because the bridge below receives only this prefix, ending
        // in "amount=" with no value. The amount, isgp, sessionKey and locale values are appended
        // to url alone.
        StringBuilder query = new StringBuilder("?");
        query.append(ApiConfig.ParamKeys.APP_ID + "=" + GumpSDK.appId);
        query.append("&" + ApiConfig.ParamKeys.APP_KEY + "=" + GumpSDK.appKey);
        // The userId parameter carries GumpSDK.payExtra.
        query.append("&" + ApiConfig.ParamKeys.USER_ID + "=" + GumpSDK.payExtra);

        // add pay info
        Bundle payInfo = getIntent().getBundleExtra(ApiConfig.ParamKeys.PAY_INFO);
        // payInfo must be present. These four strings must be non-null, since URLEncoder.encode
        // throws on null. A missing amount reads as 0.0 from getFloat.
        String serverId = payInfo.getString(ApiConfig.ParamKeys.SERVER_ID);
        String roleId = payInfo.getString(ApiConfig.ParamKeys.ROLE_ID);
        String productName = payInfo.getString(ApiConfig.ParamKeys.PRODUCT);
        String extraInfo = payInfo.getString(ApiConfig.ParamKeys.EXTRA_INFO);
        String sessionKey = payInfo.getString(ApiConfig.ParamKeys.SESSION_KEY);
        float amount = payInfo.getFloat(ApiConfig.ParamKeys.AMOUNT);
        query.append("&" + ApiConfig.ParamKeys.CHANNEL_ID + "=" + GumpSDK.channelId);
        query.append("&" + ApiConfig.ParamKeys.FROM + "=" + "android");
        // The one-argument encode uses the platform's default charset.
        query.append("&" + ApiConfig.ParamKeys.SERVER_ID + "=" + URLEncoder.encode(serverId));
        query.append("&" + ApiConfig.ParamKeys.ROLE_ID + "=" + URLEncoder.encode(roleId));
        query.append("&" + ApiConfig.ParamKeys.PRODUCT + "=" + URLEncoder.encode(productName));
        query.append("&" + ApiConfig.ParamKeys.EXTRA_INFO + "=" + URLEncoder.encode(extraInfo));
        query.append("&sdk_ver=" + BuildConfig.VERSION_NAME);
        query.append("&operator=" + DeviceInfo.getOperator());
        query.append("&" + ApiConfig.ParamKeys.AMOUNT + "=");

        url.append(query);
        // Appended as float text; for example, 10.0f adds "10.0".
        url.append(amount);
        url.append("&isgp=");
        url.append(DeviceInfo.isGooglePlay());
        url.append("&sessionKey=");
        url.append(sessionKey);

        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String language = locale.getLanguage();
        // For example, English in the US gives "en_US"; a locale with no country gives "en_".
        String localeStr = language + "_" + country;
        url.append("&locale=");
        url.append(localeStr);

        // The interface is added before loadUrl because a WebView exposes it only to pages loaded
        // afterwards.
        webView.addJavascriptInterface(new JSPay(this, webView, query.toString()), "sdk");
        GumpLogger.log(TAG, "payment url:" + url.toString());
        webView.loadUrl(url.toString());
    }

    /**
     * JavaScript and DOM storage are enabled for the payment page and its "sdk" bridge. Caching is
     * off, so every load fetches fresh pages from the server.
     */
    private void initWebView(boolean inflateView) {
        if (inflateView) {
            setContentView(ResUtil.getLayoutId(getApplicationContext(), "pay_container"));
            webView = findViewById(ResUtil.getViewId(this, "payment_web"));
            progressBar = findViewById(ResUtil.getViewId(this, "loading_prog"));

            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * Loads the payment server's pages in the webview; opens SMS and every other link, LINE Pay's
     * among them, outside it, away from the JS bridge.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            GumpLogger.log(TAG, "The webview is going to load url:" + url);
            // All three branches return true, so the WebView never navigates on its own; server
            // pages are reloaded explicitly with loadUrl.
            if (url.startsWith("sms:")) {
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse(url));
                startActivity(smsIntent);
            } else if (!url.startsWith(ApiConfig.getBaseUrl() + "/")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                view.getContext().startActivity(i);
            } else {
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Page start and finish toggle the bar's visibility, while this callback fills it from
            // 0 to 100.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ExternalPayHelper gets the result first, then the billing helper if one exists. Only a
        // result neither of them claims reaches the default handler.
        if (ExternalPayHelper.onActivityResult(requestCode, resultCode, data)) {
            // handled by the external pay helper
        } else if (GooglePayHelper.iabHelper == null || !GooglePayHelper.iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first; only leaving the Activity is reported as a
        // cancel. In both billing modes webView is null, so back always cancels.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (GumpSDK.purchaseCallback != null) {
                GumpSDK.purchaseCallback.onPurchaseCanceled();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static billing state so a later payment starts fresh. unregisterReceiver
        // throws IllegalArgumentException unless the receiver was registered on this same Context.
        super.onDestroy();
        if (initSubscription != null) {
            initSubscription.unsubscribe();
        }
        if (GooglePayHelper.iabHelper != null) {
            GooglePayHelper.iabHelper.dispose();
            GooglePayHelper.iabHelper = null;
        }
        if (GooglePayHelper.broadcastReceiver != null) {
            unregisterReceiver(GooglePayHelper.broadcastReceiver);
            GooglePayHelper.broadcastReceiver = null;
        }
    }
}
