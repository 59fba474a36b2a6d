/*
 * Declares the HTTP endpoints as Retrofit methods, and ApiClient builds the implementation against
 * ApiConfig's base URL. Most are form-encoded POSTs whose fields come from a map, and a few name
 * their fields one by one. getOrder is a GET, and generateOrder is a POST that carries its data in
 * the query string. Paths start with "/", so Retrofit resolves them from the host root. getMessage
 * returns a Call that runs synchronously; the others return Observables, typed AccountResult or
 * PasswordResult where Gson maps the body, or ResponseBody where callers parse it.
 */
package com.lormebex.sdk.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * APIs of Retrofit.
 */
public interface ApiService {

    // ---------------------------------------------------------- sdk related

    /**
     * Switch content display
     */
    @FormUrlEncoded
    @POST("/content_display_switch.do")
    Observable<ResponseBody> switchContentDisplay(@FieldMap Map<String, Object> params);


    /**
     * Get Messages
     */
    @FormUrlEncoded
    @POST("/v2/message/getMessage.do")
    Call<ResponseBody> getMessage(@FieldMap Map<String, Object> params);

    // ---------------------------------------------------------- group: Account

    @FormUrlEncoded
    @POST("/v5/gump/login.do")
    Observable<AccountResult> loginGump(@FieldMap Map<String, Object> params);


    /**
     * Sends only userId and sessionKey, without the base params that ApiClient adds for map-based
     * endpoints.
     */
    @FormUrlEncoded
    @POST("/v5/loginout/session_key.do")
    Observable<ResponseBody> logoutSession(@Field("userId") String userId, @Field("sessionKey") String sessionKey);


    /**
     * Fields come from ApiClient.regGump: the base params plus email and the encrypt value.
     */
    @FormUrlEncoded
    @POST("/v5/gump/reg.do")
    Observable<AccountResult> regGump(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/quick/reg_login.do")
    Observable<AccountResult> quickRegLogin(@FieldMap Map<String, Object> params);

    /**
     * Shares AccountResult with the login endpoints, so a session check is parsed like a login
     * reply.
     */
    @FormUrlEncoded
    @POST("/v5/check/session_key.do")
    Observable<AccountResult> checkSessionKey(@FieldMap Map<String, Object> params);

    /**
     * Returns PasswordResult, the same type as resetPassword.
     */
    @FormUrlEncoded
    @POST("/v5/user/mod_passwd.do")
    Observable<PasswordResult> modPassword(@FieldMap Map<String, Object> params);

    /**
     * Reset password
     */
    @FormUrlEncoded
    @POST("/v5/user/reset_passwd.do")
    Observable<PasswordResult> resetPassword(@FieldMap Map<String, Object> params);


    // ---------------------------------------------------------- group: Google

    /**
     * Init google
     */
    @FormUrlEncoded
    @POST("/v1/init_google.do")
    Observable<ResponseBody> initGoogle(@FieldMap Map<String, Object> params);


    // ---------------------------------------------------------- group: Pay

    /**
     * Get Order
     */
    @GET("/v1/order/generate.do")
    Observable<ResponseBody> getOrder(@QueryMap(encoded = true) Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/get/wechat_accesstoken.do")
    Observable<AccountResult> getWechatAccessToken(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/check/wechat_login.do")
    Observable<AccountResult> checkWechatLogin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/v5/facebook/checklogin.do")
    Observable<AccountResult> checkFacebookLogin(@FieldMap Map<String, Object> params);

    /**
     * Google - client login
     */
    @FormUrlEncoded
    @POST("/v5/google/client_login.do")
    Observable<AccountResult> googleClientLogin(@FieldMap Map<String, Object> params);


    /**
     * Unlike the other login checks, it is declared with ResponseBody, so no Gson mapping takes
     * place.
     */
    @FormUrlEncoded
    @POST("/v5/check/line_login.do")
    Observable<ResponseBody> checkLineLogin(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("/v1/pay/gp.do")
    Observable<ResponseBody> payGp(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("/v5/vk/login.do")
    Observable<AccountResult> vkLogin(@FieldMap Map<String, Object> params);

    /**
     * ExternalPayHelper.checkPackageOnline reads code, isOnline and packageName from this raw
     * body.
     */
    @FormUrlEncoded
    @POST("/v2/package/is_online.do")
    Observable<ResponseBody> isPackageOnline(@FieldMap Map<String, Object> params);

    @POST("/v2/order/generate.do")
    Observable<ResponseBody> generateOrder(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * Posts appId as its only field.
     */
    @FormUrlEncoded
    @POST("/v1/pay/appExchange.do")
    Observable<ResponseBody> appExchange(@Field("appId") String appId);

    /**
     * isAndroid is an int field; ApiClient.initSdk always passes 1.
     */
    @FormUrlEncoded
    @POST("/v2/init/sdk.do")
    Observable<ResponseBody> initSdk(@Field("appId") String appId, @Field("appKey") String appKey, @Field("isAndroid") int isAndroid);
}
