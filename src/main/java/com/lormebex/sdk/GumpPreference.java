package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK keeps between runs: app id, last action, login type and the saved session.
 */
public class GumpPreference {
    private static final String NAME = "gump_sdk";
    private final SharedPreferences prefs;

    private GumpPreference(Context context) {
        // The application context keeps the wrapper from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    // The platform caches the preferences, so a wrapper per call is cheap
    public static GumpPreference getInstance(Context context) {
        return new GumpPreference(context);
    }

    public void saveAppId(String appId) {
        prefs.edit().putString("app_id", appId).apply();
    }

    // -1 when none
    public int getActionType() {
        return prefs.getInt("action_type", -1);
    }

    public void setActionType(int actionType) {
        prefs.edit().putInt("action_type", actionType).apply();
    }

    // 0 when none
    public int getLoginType() {
        return prefs.getInt("login_type", 0);
    }

    public void setLoginType(int loginType) {
        prefs.edit().putInt("login_type", loginType).apply();
    }

    public String getUserId() {
        return prefs.getString("user_id", null);
    }

    public String getSessionKey() {
        return prefs.getString("session_key", null);
    }

    /**
     * apply() writes to disk later; a read straight after already sees the new values.
     */
    public void saveSession(String userId, String sessionKey) {
        prefs.edit().putString("user_id", userId).putString("session_key", sessionKey).apply();
    }

    /**
     * login_type goes too, so getLoginType is back to 0; action_type is kept.
     */
    public void clearSession() {
        prefs.edit().remove("user_id").remove("session_key").remove("login_type").apply();
    }
}
