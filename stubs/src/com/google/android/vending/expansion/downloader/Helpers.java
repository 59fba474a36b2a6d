package com.google.android.vending.expansion.downloader;

import android.content.Context;

/** Stand-in for the APK expansion downloader library's Helpers: string resource lookup. */
public class Helpers {
    public static int getStringResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
