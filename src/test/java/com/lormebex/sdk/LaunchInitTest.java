package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Build;

import com.lormebex.sdk.api.ApiClient;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class LaunchInitTest extends SdkTestBase {

    private PreLoadActivity answerPermissions(int result) {
        PreLoadActivity preLoad = Robolectric.buildActivity(PreLoadActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(preLoad).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        shadowOf(preLoad).getNextStartedActivity(); // the system's permission dialog
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[3];
        Arrays.fill(results, result);
        preLoad.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return preLoad;
    }

    @Test
    public void launchGrantsPermissionsReachesMainAndInits() throws Exception {
        PreLoadActivity preLoad = answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertTrue(preLoad.isFinishing());
        main = follow(preLoad, MainActivity.class).get();
        assertNull("MainActivity starts once", shadowOf(preLoad).getNextStartedActivity());

        sdk().InitSDK();
        JSONObject init = await("NotifyInitFinish");
        assertEquals(100, init.getInt("result_code"));
        assertEquals("10001", init.getString("app_id"));
        assertEquals("1000", init.getString("channel_id"));
        assertEquals("4.6.5", sdk().GetVersion());

        // a second InitSDK resends 100 without asking the server, which would now refuse
        server.appKey = "changed";
        sdk().InitSDK();
        assertEquals(100, await("NotifyInitFinish").getInt("result_code"));
    }

    @Test
    public void deniedPermissionsStillReachMain() {
        PreLoadActivity preLoad = answerPermissions(PackageManager.PERMISSION_DENIED);
        follow(preLoad, MainActivity.class);
    }

    @Test
    public void grantedPermissionsSkipTheRequest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.GET_ACCOUNTS", "android.permission.WRITE_EXTERNAL_STORAGE");
        PreLoadActivity preLoad = Robolectric.buildActivity(PreLoadActivity.class).setup().get();
        assertNull(shadowOf(preLoad).getLastRequestedPermission());
        follow(preLoad, MainActivity.class);
    }

    @Test
    public void permissionsAreAskedFromAndroid6On() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            answerPermissions(PackageManager.PERMISSION_GRANTED);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void getMessageIsAnswered() throws Exception {
        initSdk();
        Response<ResponseBody> answer = ApiClient.getInstance().getMessage("1,2", "en", "1");
        assertEquals(100000, new JSONObject(answer.body().string()).getInt("code"));
    }

    @Test
    public void refusedInitSends101AndRetries() throws Exception {
        server.appKey = "other";
        startMain();
        sdk().InitSDK();
        assertEquals(101, await("NotifyInitFinish").getInt("result_code"));

        server.appKey = "demo-app-key";
        sdk().InitSDK();
        assertEquals(101, await("NotifyInitFinish").getInt("result_code"));
        assertEquals(100, await("NotifyInitFinish").getInt("result_code"));
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void checkRiskAnswersTheContentSwitch() throws Exception {
        initSdk();
        for (boolean on : new boolean[] {true, false}) {
            server.contentSwitch = on;
            Boolean[] answer = new Boolean[1];
            GumpSDK.checkRisk(main, result -> answer[0] = result);
            idleUntil(() -> answer[0] != null);
            assertEquals(on, answer[0]);
        }
    }
}
