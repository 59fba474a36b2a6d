package com.lormebex.sdk.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.lormebex.sdk.LormeBexSDKImpl;
import com.lormebex.sdk.MainActivity;
import com.lormebex.sdk.PreLoadActivity;
import com.lormebex.sdk.server.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The host's part of a start (the Unity engine is not here): launches the SDK's activities as the
 * system would, calls InitSDK as Unity would, and prints the Unity messages that come back.
 * Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws InterruptedException {
        // Robolectric's log goes to the console, so the SDK's own log lines print alongside the
        // Unity messages below.
        ShadowLog.stream = System.out;
        PlatformServer.start();

        PreLoadActivity preLoad = Robolectric.buildActivity(PreLoadActivity.class).setup().get();
        // Null when PreLoadActivity asked for no permission; the grant step is then skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(preLoad).getLastRequestedPermission();
        if (request != null) {
            // the user grants the permissions in the system dialog
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // One PERMISSION_GRANTED for each requested permission, in the order the activity
            // asked.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            preLoad.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // MainActivity starts with the very intent PreLoadActivity started, as the system would
        // deliver it.
        Robolectric.buildActivity(MainActivity.class, shadowOf(preLoad).getNextStartedActivity()).setup();

        LormeBexSDKImpl.GetInst().InitSDK();
        // Waits at most 500 rounds of 20 ms (about 10 s) for the first message, running the main
        // looper's posted work each round.
        for (int i = 0; i < 500 && UnityPlayer.messages.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Each entry holds three strings; the first is printed as the receiver.
        for (String[] message : UnityPlayer.messages) {
            System.out.println("Unity message to " + message[0] + ": " + message[1] + " " + message[2]);
        }
    }
}
