/*
 * Reads device facts through GumpSDK's application context, so that context must be set before any
 * call. Each method answers on its own: the ANDROID_ID setting, whether an active network is
 * connected, the carrier name, and whether the Play Store package is installed.
 */
package com.lormebex.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lormebex.sdk.GumpSDK;

/**
 * Facts about the device, read through the SDK's application context.
 */
public class DeviceInfo {
    private static final String PLAY_STORE = "com.android.vending";

    public static String getDeviceId() {
        return Settings.Secure.getString(GumpSDK.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) GumpSDK.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getOperator() {
        TelephonyManager tm = (TelephonyManager) GumpSDK.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static boolean hasGooglePlay() {
        try {
            // The package lookup throws NameNotFoundException when the Play Store is absent, which
            // becomes false.
            GumpSDK.getApplicationContext().getPackageManager().getPackageInfo(PLAY_STORE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlay() {
        return hasGooglePlay();
    }
}
