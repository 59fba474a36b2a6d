package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the Unity engine's UnityPlayer: records messages sent to Unity game objects. */
public class UnityPlayer {
    /**
     * Unity has no such list.
     */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
        messages.add(new String[] {gameObject, method, message});
    }
}
