package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the AppsFlyer SDK's AppsFlyerLib: logs calls only. */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i("AppsFlyer", "init " + devKey + " " + listener);
        return this;
    }

    public void start(Context context) {
        Log.i("AppsFlyer", "start " + context);
    }

    /**
     * Only logs the event, sorted by key; nothing is sent to AppsFlyer.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String values = eventValues == null ? "null" : new TreeMap<>(eventValues).toString();
        Log.i("AppsFlyer", "logEvent " + eventName + " " + values);
    }
}
