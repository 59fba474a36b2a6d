package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the UMeng SDK's UMConfigure: logs calls only. */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
        Log.i("UMeng", "setLogEnabled " + enabled);
    }

    public static void init(Context context, String appKey, String channel, int deviceType,
            String pushSecret) {
        Log.i("UMeng", "init " + appKey + " " + channel + " " + deviceType + " " + pushSecret);
    }
}
