package com.appsflyer;

/** Stand-in for the AppsFlyer SDK's AFInAppEventType: event names. */
public final class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String PURCHASE = "af_purchase";
    public static final String LEVEL_ACHIEVED = "af_level_achieved";
}
