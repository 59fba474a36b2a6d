package com.facebook;

import android.util.Log;

/** Stand-in for the Facebook SDK's FacebookSdk: logs calls only. */
public final class FacebookSdk {
    public static void addLoggingBehavior(LoggingBehavior b) {
        Log.i("Facebook", "addLoggingBehavior " + b);
    }
}
