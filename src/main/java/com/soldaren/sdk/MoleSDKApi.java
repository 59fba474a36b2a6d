/*
 * Declares, as abstract methods, what a platform SDK must supply. That covers activity lifecycle
 * hooks that each receive the activity, and the game-facing calls for init, account, toolbar,
 * exit, channel, version, local push and payment. Their arguments travel as strings, such as game
 * data and pay info.
 */
package com.soldaren.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The calls that Unity makes on a platform SDK, and the lifecycle calls the game's activity hands on.
 */
public abstract class MoleSDKApi {
	public abstract void onCreate(Activity activity, Bundle savedInstanceState);

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void onDestroy(Activity activity);

	public abstract void onRestart(Activity activity);

	public abstract void onStart(Activity activity);

	public abstract void onNewIntent(Activity activity, Intent data);

	/**
	 * Activity results arrive together with the activity that received them, so an implementation
	 * can finish flows it started there.
	 */
	public abstract void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data);

	public abstract void onConfigurationChanged(Activity activity,
			Configuration newConfig);

	public abstract void InitSDK();

	public abstract void Login();

	public abstract void Logout();

	public abstract void SwitchAccount();

	public abstract void SubmitGameData(String game_data);

	public abstract void ShowToolBar(boolean is_show);

	public abstract void ExitGame();

	public abstract String GetChannel();

	public abstract String GetVersion();

	public abstract void AddLocalPush(Context _in_context, String _in_data);

	public abstract void RemoveLocalPush(Context _in_context, String _in_data);

	public abstract void RemoveAllLocalPush(Context _in_context);

	public abstract void PayItem(String pay_info);
}
