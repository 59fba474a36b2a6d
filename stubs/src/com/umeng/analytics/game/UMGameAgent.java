package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/** Stand-in for the UMeng SDK's UMGameAgent: logs calls only. */
public class UMGameAgent {
    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
        Log.i("UMeng", "setScenarioType " + type);
    }

    public static void onResume(Context context) {
        Log.i("UMeng", "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.i("UMeng", "onPause " + context);
    }

    public static void onKillProcess(Context context) {
        Log.i("UMeng", "onKillProcess " + context);
    }

    public static void setPlayerLevel(int level) {
        Log.i("UMeng", "setPlayerLevel " + level);
    }

    public static void onProfileSignIn(String provider, String puid) {
        Log.i("UMeng", "onProfileSignIn " + provider + " " + puid);
    }

    public static void onProfileSignIn(String puid) {
        Log.i("UMeng", "onProfileSignIn " + puid);
    }
}
