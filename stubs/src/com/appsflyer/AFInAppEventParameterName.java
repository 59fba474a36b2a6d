package com.appsflyer;

/** Stand-in for the AppsFlyer SDK's AFInAppEventParameterName: parameter names. */
public final class AFInAppEventParameterName {
    public static final String REGISTRATION_METHOD = "af_registration_method";
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
    public static final String LEVEL = "af_level";
    public static final String CONTENT_ID = "af_content_id";
}
