package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

/** Stand-in for the Facebook SDK's AppEventsLogger: logs events instead of sending them. */
public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.i("Facebook", "newLogger " + context);
        return new AppEventsLogger();
    }

    /**
     * Events and purchases are only written to the log, with bundle keys sorted; the real logger
     * sends them to Facebook.
     */
    public void logEvent(String eventName, Bundle params) {
        Log.i("Facebook", "logEvent " + eventName + " " + toString(params));
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        Log.i("Facebook", "logPurchase " + amount + " " + currency + " " + toString(params));
    }

    private static String toString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
