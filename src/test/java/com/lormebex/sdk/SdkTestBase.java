package com.lormebex.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.android.vending.billing.util.IabHelper;
import com.lormebex.sdk.server.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK as the game does: MainActivity under Robolectric, the stand-in server behind the
 * SDK's fixed hosts, Unity's messages read from the Unity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected MainActivity main;

    @Before
    public void resetSdk() throws Exception {
        server = PlatformServer.start();
        server.reset();
        UnityPlayer.messages.clear();
        IabHelper.setPaying(false);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // the SDK is a process-wide singleton: each test starts as a new process would
        Field inst = LormeBexSDKImpl.class.getDeclaredField("_inst");
        inst.setAccessible(true);
        inst.set(null, null);
    }

    protected LormeBexSDKImpl sdk() {
        return LormeBexSDKImpl.GetInst();
    }

    protected MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /** MainActivity started and InitSDK answered with 100 */
    protected void initSdk() throws Exception {
        startMain();
        sdk().InitSDK();
        assertEquals(100, await("NotifyInitFinish").getInt("result_code"));
    }

    /** Idles the main looper until the condition holds */
    protected static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Waits for Unity's next message of this event, takes it off the list and returns its data */
    protected static JSONObject await(String event) throws Exception {
        final String[][] found = new String[1][];
        idleUntil(() -> {
            synchronized (UnityPlayer.messages) {
                for (String[] message : UnityPlayer.messages) {
                    if (message[1].equals(event)) {
                        found[0] = message;
                        UnityPlayer.messages.remove(message);
                        return true;
                    }
                }
            }
            return false;
        });
        return new JSONObject(found[0][2]);
    }

    /** Starts the activity that the given activity asked for */
    protected static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
