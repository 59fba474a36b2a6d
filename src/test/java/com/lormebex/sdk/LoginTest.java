package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

    private ContainerActivity openLogin() {
        sdk().Login();
        return follow(main, ContainerActivity.class).get();
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static void fill(Activity activity, String email, String password) {
        ((EditText) view(activity, "gump_email")).setText(email);
        ((EditText) view(activity, "gump_password")).setText(password);
    }

    private JSONObject loginWith(ContainerActivity container, String button) throws Exception {
        view(container, button).performClick();
        JSONObject login = await("NotifyLogin");
        assertEquals(100, login.getInt("result_code"));
        assertTrue(container.isFinishing());
        return login;
    }

    private void logout() throws Exception {
        sdk().Logout();
        assertEquals(100, await("NotifyLogout").getInt("result_code"));
    }

    @Test
    public void quickStartLogsInAndLogsOut() throws Exception {
        initSdk();
        JSONObject login = loginWith(openLogin(), "gump_quick");
        assertEquals("QuickRegist", login.getString("account_type"));
        assertTrue(ShadowLog.getLogsForTag("Facebook").stream()
                .anyMatch(log -> log.msg.contains("fb_mobile_complete_registration") && log.msg.contains("QuickRegist")));

        logout();
        ContainerActivity again = openLogin();
        assertNotNull("the login screen", view(again, "gump_email"));
        assertEquals(login.getString("user_id"), loginWith(again, "gump_quick").getString("user_id"));
    }

    @Test
    public void wrongPasswordStaysOnTheScreen() throws Exception {
        initSdk();
        ContainerActivity container = openLogin();
        fill(container, "player@example.com", "secret");
        String uid = loginWith(container, "gump_register").getString("user_id");
        assertEquals("Lormebex", sdk().accountTypeName);
        logout();

        container = openLogin();
        fill(container, "player@example.com", "wrong");
        view(container, "gump_login").performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(container.isFinishing());

        fill(container, "player@example.com", "secret");
        assertEquals(uid, loginWith(container, "gump_login").getString("user_id"));
    }

    @Test
    public void savedSessionResumesUntilTheServerRefusesIt() throws Exception {
        initSdk();
        String uid = loginWith(openLogin(), "gump_quick").getString("user_id");

        ContainerActivity resumed = openLogin();
        assertNull("no screen", view(resumed, "gump_email"));
        assertEquals(uid, await("NotifyLogin").getString("user_id"));

        server.endSessions();
        sdk().Login();
        follow(main, ContainerActivity.class);
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(-1, next[0].getIntExtra("action_type", 0));
        assertTrue("neither 202 nor NotifyLogout", UnityPlayer.messages.isEmpty());
    }

    @Test
    public void initClearsARefusedSession() throws Exception {
        initSdk();
        loginWith(openLogin(), "gump_quick");
        resetSdk();
        initSdk();
        idleUntil(() -> GumpPreference.getInstance(main).getActionType() == -1);
        assertNotNull(view(openLogin(), "gump_email"));
    }

    @Test
    public void backCancels() throws Exception {
        initSdk();
        openLogin().onBackPressed();
        assertEquals(201, await("NotifyLogin").getInt("result_code"));
    }

    @Test
    public void googleLoginAndLogout() throws Exception {
        initSdk();
        ContainerActivity container = openLogin();
        assertEquals(View.VISIBLE, view(container, "gump_google").getVisibility());
        view(container, "gump_google").performClick();
        Intent signIn = shadowOf(container).getNextStartedActivityForResult().intent;
        shadowOf(container).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token"));
        assertEquals("google", await("NotifyLogin").getString("account_type"));

        logout();
        assertTrue(ShadowLog.getLogsForTag("GoogleSignIn").stream().anyMatch(log -> log.msg.contains("signOut")));
    }
}
