/*
 * Finds resource ids by name and type in the host app's package.
 */
package com.lormebex.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK works in whatever package hosts it.
 */
public class ResUtil {
    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches, so the id getters return 0 rather than
        // throwing. getString passes that 0 on to Context.getString, which then throws
        // Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static String getString(Context context, String name) {
        return context.getString(getId(context, name, "string"));
    }
}
