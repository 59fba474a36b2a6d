/*
 * Logs under the tag MoleSDK: info lines only when showLog is set, errors always.
 */
package com.soldaren.sdk;

import android.util.Log;

public class MoleLog {
	private static final String TAG = "MoleSDK";
	public static boolean showLog = false;

	public static void i(String msg) {
		if (showLog)
			Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
