package com.appsflyer;

/** Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener: empty. */
public interface AppsFlyerConversionListener {
}
