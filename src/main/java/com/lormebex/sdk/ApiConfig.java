/*
 * Holds the constants the SDK's network and payment code shares: endpoint paths, the two base
 * hosts, result codes, and key names for requests, responses and Bundles. Paths are meant to be
 * appended to whatever getBaseUrl returns. getBaseUrl chooses the host from the SDK settings'
 * debug flag each time it is called.
 */
package com.lormebex.sdk;

/**
 * Server paths, hosts and request keys used by the SDK.
 */
public class ApiConfig {

    /**
     * Login, account related
     */
    public static final String QUICK_REG_LOGIN_PATH = "/v5/quick/reg_login.do";
    public static final String GUMP_REG_PATH = "/v5/gump/reg.do";
    public static final String GUMP_LOGIN_PATH = "/v5/gump/login.do";
    public static final String CHECK_SESSION_KEY_PATH = "/v5/check/session_key.do";
    public static final String FACEBOOK_LOGIN_PATH = "/facebook/loginsdk.do";
    public static final String VK_LOGIN_PATH = "/v5/vk/login.do";
    public static final String FACEBOOK_PARAM_PATH = "/v1/facebookparam.do";
    public static final String INIT_SDK_PATH = "/v2/init/sdk.do";
    public static final String MOD_PASSWD_PATH = "/v5/user/mod_passwd.do";
    public static final String RESET_PASSWD_PATH = "/v5/user/reset_passwd.do";
    public static final String FACEBOOK_INIT_LOGIN_PATH = "/v5/facebook/init_login.do";
    public static final String FACEBOOK_CHECK_LOGIN_PATH = "/v5/facebook/checklogin.do";
    public static final String CONTENT_DISPLAY_SWITCH_PATH="/content_display_switch.do";
    public static final String GOOGLE_INIT_LOGIN_PATH = "/v5/google/init_login.do";
    public static final String GOOGLE_CLIENT_LOGIN_PATH = "/v5/google/client_login.do";
    public static final String WECHAT_UPDATE_TOKEN_PATH = "/wechat/update/accesstoken.do";
    public static final String WECHAT_LOGIN_PATH = "/v5/check/wechat_login.do";
    public static final String LINE_INIT_LOGIN_PATH = "/v5/line/init_login.do";
    public static final String LINE_LOGIN_PATH = "/v5/check/line_login.do";
    public static final String INIT_GOOGLE_PATH = "/v1/init_google.do";
    public static final String ORDER_GENERATE_PATH = "/v1/order/generate.do";
    public static final String PAY_BASE_DATA_PATH = "/v2/pay/baseData.do";
    public static final String GP_PAY_PATH = "/v1/pay/gp.do";
    public static final String APP_EXCHANGE_PATH = "/v1/pay/appExchange.do";
    public static final String PAY_PATH = "/p/pay.do";
    public static final String MYCARD_BILLING_INFO_PATH = "/v1/pay/mycard_billing_info.do";

    /**
     * Both hosts end without a trailing slash, which is why each path starts with '/'.
     * PaymentActivity decides whether a link belongs to the server by checking for getBaseUrl() +
     * "/".
     */
    public static final String RELEASE_HOST = "https://release-server.example";
    public static final String DEBUG_HOST = "https://debug-server.example";

    /**
     * Get the server base url
     *
     * @return String base url
     */
    public static String getBaseUrl() {
        // Reads the settings on every call rather than caching the result, so changing isDebug
        // later changes the host for later requests. For example, isDebug true yields DEBUG_HOST.
        return (GumpSDK.getSettings().isDebug) ? DEBUG_HOST : RELEASE_HOST;
    }

    /**
     * Fixed result Code
     */
    public static final class ResultCodes {
        /**
         * Compared with the integer under the "code" key of a response. PaymentActivity treats
         * only 100000 as success; any other value counts as failure, including the 0 that optInt
         * returns when the key is missing.
         */
        public static final int SUCCESS = 100000;
        public static final int CODE_100010 = 100010;
        public static final int CODE_100011 = 100011;
        public static final int CODE_100012 = 100012;
   }

    /**
     * Holds one static mutable int starting at 0, shared by every caller for as long as the class
     * stays loaded.
     */
    public static final class Counters {
        public static int count = 0;
    }

    /**
     * The same names serve as keys in the pay info Bundle and as query parameter names in the
     * payment URL. Changing one value therefore affects both the caller that fills the Bundle and
     * the server query.
     */
    public static final class ParamKeys {
        /**
         * Request param keys
         */
        public static String CODE = "code";
        public static String MSG = "msg";
        public static String SERIAL_NO = "serialNo";
        public static String PIN_NO = "pinNo";
        public static String SUB_PAY_GATE_ID = "subPayGateId";
        public static String OID = "oid";
        public static final String ORDER_ID = "orderId";
        public static String SERVICE_ID = "serviceId";
        public static String PAY_INFO = "payInfo";
        // payment web page
        public static String PAYMENT = "payment";
        /**
         * PaymentActivity reads this with Bundle.getFloat, so callers must store the amount as a
         * float. It enters the URL as Java float text; for example, 4.99f becomes "4.99".
         */
        public static String AMOUNT = "amount";
        public static String PRODUCT = "product";
        public static String ROLE_ID = "roleId";
        public static String SERVER_ID = "serverId";
        public static String EXTRA_INFO = "extraInfo";

        public static String URL = "url";
        public static String URL_QUERY = "url_query";
        public static String PACKAGE_NAME = "package_name";
        public static String GAME_VER = "game_ver";
        public static String OS = "os";
        public static String GP_KEY = "gp_key";
        public static String GP_SKU_ID = "gp_skuId";
        public static String EMAIL = "email";
        public static String PASSWD = "passwd";
        public static String ENCRYPT = "encrypt";

        /**
         * The keys from here through SESSION_KEY are final. Most of the others in this class are
         * plain statics, so reassigning one at runtime would change every later lookup that uses
         * it.
         */
        public static final String APP_ID = "appId";
        public static final String APP_KEY = "appKey";
        public static final String FROM = "from";
        public static final String USER_ID = "userId";
        public static final String CHANNEL_ID = "channelId";
        public static final String SESSION_KEY="sessionKey";

        public static String DEVICE_ID = "deviceId";
        public static String OLD_PWD = "oldPwd";
        public static String NEW_PWD = "newPwd";
    }


}
