/*
 * Sends messages to the Unity scene and reads text assets.
 */
package com.soldaren.sdk;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MoleUtil {
	// The GameObject in the Unity scene that receives the SDK's messages
	private static final String UNITY_OBJECT = "MoleSDK";

	public static void SendUnityEvent(String event, String data) {
		MoleLog.i("SendUnityEvent " + event + ":" + data);
		// The event name is the method Unity calls on the MoleSDK GameObject, with data as its one
		// string argument.
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, event, data);
	}

	// The asset's text, "" when it is missing
	public static String getFromAssets(Context context, String fileName) {
		try (InputStream in = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// All bytes are gathered before decoding, so a UTF-8 character split across two
			// 4096-byte reads still decodes whole.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} catch (IOException e) {
			MoleLog.e("getFromAssets " + fileName + ": " + e.getMessage());
			return "";
		}
	}
}
