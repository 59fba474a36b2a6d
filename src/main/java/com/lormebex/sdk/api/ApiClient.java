/*
 * Wraps the Retrofit ApiService in a lazily created single instance and turns SDK calls into HTTP
 * requests. Most methods start from buildBaseParams, which stamps the app id, key, channel id,
 * device id and platform from GumpSDK's static fields. They then add call-specific fields and hand
 * the map to the matching ApiService endpoint. The returned Observables are cold, so nothing is
 * sent until a caller subscribes. Most run the request on the io scheduler and deliver on the
 * Android main thread; appExchange and logoutSession differ, and getMessage blocks on the caller's
 * thread.
 */
package com.lormebex.sdk.api;

import android.widget.Toast;

import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.ApiConfig.ParamKeys;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.util.DeviceInfo;
import com.lormebex.sdk.util.GumpLogger;
import com.lormebex.sdk.util.ResUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Client to call APIs
 */
public class ApiClient {
    /**
     * Created on the first getInstance call; every later call returns the same client, and so the
     * same base URL and OkHttp settings.
     */
    private static ApiClient INSTANCE;
    /**
     * Applied separately to connect, read and write, so one request can take longer than 60
     * seconds in total.
     */
    private static final long TIMEOUT_SECONDS = 60;

    /**
     * Built once in the constructor; every request method in this class goes through it.
     */
    private ApiService service;

    /**
     * ApiConfig.getBaseUrl() is read only when the instance is first built, so a base URL that
     * changes later does not reach this client.
     */
    public static ApiClient getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ApiClient();
        }
        return INSTANCE;
    }

    private ApiClient() {
        // add logging interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                GumpLogger.e("retrofit", message);
            }
        });
        // request and response bodies carry passwords and keys, so they are not logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // One OkHttpClient, with the same timeouts and logging, serves every endpoint; no call
        // overrides them.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        // Gson maps typed results such as AccountResult, while endpoints declared with
        // ResponseBody get the raw body. The RxJava adapter is what lets ApiService methods return
        // Observable.
        service = new Retrofit.Builder()
                .client(client)
                .baseUrl(ApiConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    // --------------------------------------------------------------- params

    /**
     * Build base params
     */
    public Map<String, Object> buildBaseParams() {
        // A new map is built for each call, so callers can add or overwrite keys without affecting
        // other requests.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("appId", GumpSDK.appId);
        paramsMap.put("appKey", GumpSDK.appKey);
        paramsMap.put("channelId", GumpSDK.channelId);
        paramsMap.put(ParamKeys.DEVICE_ID, DeviceInfo.getDeviceId());
        // Fixed platform marker; ExternalPayHelper builds its own order parameters and sends
        // from=android_pack instead.
        paramsMap.put("from", "android");
        return paramsMap;
    }

    /**
     * Check network
     */
    private boolean checkNetwork() {
        // Returns the connectivity state and, when offline, shows a short toast with the net_error
        // string resource. Toast needs a thread with a Looper, such as the main thread.
        boolean isConnected = DeviceInfo.isNetworkConnected();
        if (!isConnected) {
            Toast.makeText(
                    GumpSDK.getApplicationContext(),
                    ResUtil.getString(GumpSDK.getApplicationContext(), "net_error"),
                    Toast.LENGTH_SHORT
            ).show();
        }
        return isConnected;
    }

    // ----------------------------------------------------------- sdk related

    public Observable<ResponseBody> initSdk() {
        // Sends appId and appKey as single form fields with isAndroid fixed to 1, rather than the
        // base parameter map.
        return service.initSdk(GumpSDK.appId,GumpSDK.appKey, 1)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> appExchange() {
        // Only subscribeOn is set, so results arrive on an io thread, and subscribers must switch
        // to the main thread before touching views.
        return service.appExchange(GumpSDK.appId).subscribeOn(Schedulers.io());
    }

    /**
     * Switch content display
     *
     * @param packageName    游戏包名
     * @param gameVer    游戏版本号
     * @param os         系统版本号
     * @return {@link ResponseBody}
     */
    public Observable<ResponseBody> switchContentDisplay(String packageName,
                                                         String gameVer, String os) {
        // Base params plus the package name, game version and OS under their ParamKeys names.
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put(ParamKeys.PACKAGE_NAME, packageName);
        paramsMap.put(ParamKeys.GAME_VER, gameVer);
        paramsMap.put(ParamKeys.OS, os);
        return service.switchContentDisplay(paramsMap)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Get Message
     *
     * @return {@link Response}
     */
    public Response<ResponseBody> getMessage(String ids, String lang, String version) throws IOException {
        // Runs synchronously through execute(), so it blocks the calling thread and must not run
        // on the Android main thread. Network failures surface as IOException; HTTP errors come
        // back as a non-successful Response.
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put("lang", lang);
        paramsMap.put("ids", ids);
        paramsMap.put("version", version);
        return service.getMessage(paramsMap).execute();
    }

    // ---------------------------------------------------------- account

    public Observable<AccountResult> loginGump(Map<String, Object> params) {
        // The caller's map is sent as it is; buildBaseParams is not applied here. The same holds
        // for checkSessionKey, getOrder, isPackageOnline and generateOrder.
        return service.loginGump(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> logoutSession(String userId, String sessionKey) {
        // No schedulers are applied, so the request runs on the subscribing thread and its result
        // arrives there.
        return service.logoutSession(userId, sessionKey);
    }


    public Observable<AccountResult> regGump(String email, String encrypt) {
        // The encrypt value is sent under ParamKeys.ENCRYPT exactly as given; nothing transforms
        // it here.
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put(ParamKeys.EMAIL, email);
        paramsMap.put(ParamKeys.ENCRYPT, encrypt);
        return service.regGump(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AccountResult> quickRegLogin() {
        // Sends nothing beyond the base params.
        Map<String, Object> paramsMap = buildBaseParams();
        return service.quickRegLogin(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AccountResult> checkSessionKey(Map<String, Object> params) {
        return service.checkSessionKey(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PasswordResult> modPassword(String email, String oldPwd, String newPwd) {
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put(ParamKeys.EMAIL, email);
        paramsMap.put(ParamKeys.OLD_PWD, oldPwd);
        paramsMap.put(ParamKeys.NEW_PWD, newPwd);
        return service.modPassword(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Unlike modPassword, no old password is sent, only the email and the new one.
     */
    public Observable<PasswordResult> resetPassword(String email, String newPwd) {
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put(ParamKeys.EMAIL, email);
        paramsMap.put(ParamKeys.NEW_PWD, newPwd);
        return service.resetPassword(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    // ---------------------------------------------------------- google

    public Observable<ResponseBody> initGoogle() {
        // Sends only the base params and returns the raw body.
        Map<String, Object> paramsMap = buildBaseParams();
        return service.initGoogle(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // ---------------------------------------------------------- third-party login and pay

    public Observable<AccountResult> getWechatAccessToken(String code) {
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put("code", code);
        return service.getWechatAccessToken(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<AccountResult> checkFacebookLogin(String token) {
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put("token", token);
        return service.checkFacebookLogin(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AccountResult> googleClientLogin(String token) {
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put("token", token);
        return service.googleClientLogin(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<AccountResult> checkWechatLogin(String token, String openId) {
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put("token", token);
        paramsMap.put("openId", openId);
        return service.checkWechatLogin(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns a raw ResponseBody rather than AccountResult, so the caller parses this login result
     * itself.
     */
    public Observable<ResponseBody> checkLineLogin(String accessToken, String refreshToken, String lineUserId) {
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put("accessToken", accessToken);
        paramsMap.put("refreshToken", refreshToken);
        paramsMap.put("lineUserId", lineUserId);
        return service.checkLineLogin(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AccountResult> vkLogin(String token, String vkId) {
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put("vkId", vkId);
        paramsMap.put("token", token);
        return service.vkLogin(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Sends the purchase and sig strings alongside the base params; the caller parses the raw
     * response.
     */
    public Observable<ResponseBody> payGp(String purchase, String sig) {
        Map<String, Object> paramsMap = buildBaseParams();
        paramsMap.put("purchase", purchase);
        paramsMap.put("sig", sig);
        return service.payGp(paramsMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> getOrder(Map<String, Object> payParams) {
        return service.getOrder(payParams).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> isPackageOnline(Map<String, Object> params) {
        return service.isPackageOnline(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Although the method is a POST, the params travel in the query string without further
     * encoding; ExternalPayHelper.startPurchase fills this map from pairs it has already
     * URL-encoded.
     */
    public Observable<ResponseBody> generateOrder(Map<String, Object> params) {
        return service.generateOrder(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
