/*
 * Forwards each lifecycle event, along with new intents, activity results and configuration
 * changes, to the LormeBexSDKImpl singleton, passing this activity as the first argument. Every
 * override calls super first, so the Unity player has handled the event before the SDK sees it.
 */
package com.lormebex.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: hands every lifecycle call to the SDK.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LormeBexSDKImpl.GetInst().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LormeBexSDKImpl.GetInst().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LormeBexSDKImpl.GetInst().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LormeBexSDKImpl.GetInst().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LormeBexSDKImpl.GetInst().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LormeBexSDKImpl.GetInst().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LormeBexSDKImpl.GetInst().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LormeBexSDKImpl.GetInst().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding results lets SDK flows that start activities from this one receive their
        // answers here.
        LormeBexSDKImpl.GetInst().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LormeBexSDKImpl.GetInst().onConfigurationChanged(this, newConfig);
    }
}
