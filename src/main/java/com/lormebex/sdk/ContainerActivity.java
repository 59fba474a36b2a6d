/*
 * Serves as the SDK's login activity in two modes, chosen by the action_type extra. In resume mode
 * it sends the saved session to PassportManager.checkSession and closes once the answer arrives.
 * In screen mode it builds the gump_login layout, whose buttons run email login, register, quick
 * login or Google sign-in. Both modes end through loginSucceeded or their own listener, which
 * report to GumpSDK.userStateListener when it is set and then finish.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.passport.PassportListener;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.passport.social.SocialLogin;
import com.lormebex.sdk.util.ResUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Runs the action that GumpSDK.start asks for: -1 shows the login screen, any other value logs
 * back in with the saved session, with no screen.
 */
public class ContainerActivity extends Activity {
    private EditText emailText;
    private EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as -1, so only an explicit non-default value skips the screen;
        // the return keeps the layout and its views from being built in resume mode.
        if (getIntent().getIntExtra("action_type", -1) != -1) {
            PassportManager.getInstance(this).checkSession(resumeListener);
            return;
        }
        setContentView(ResUtil.getLayoutId(this, "gump_login"));
        emailText = (EditText) findViewById(ResUtil.getViewId(this, "gump_email"));
        passwordText = (EditText) findViewById(ResUtil.getViewId(this, "gump_password"));
        // The password is hashed before it leaves the screen, so login and register both send its
        // md5 hex form rather than the typed text.
        findViewById(ResUtil.getViewId(this, "gump_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportManager.getInstance(ContainerActivity.this)
                        .loginGump(emailText.getText().toString(), md5(passwordText.getText().toString()), screenListener);
            }
        });
        findViewById(ResUtil.getViewId(this, "gump_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportManager.getInstance(ContainerActivity.this)
                        .regGump(emailText.getText().toString(), md5(passwordText.getText().toString()), screenListener);
            }
        });
        findViewById(ResUtil.getViewId(this, "gump_quick")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportManager.getInstance(ContainerActivity.this).quickRegLogin(screenListener);
            }
        });
        View google = findViewById(ResUtil.getViewId(this, "gump_google"));
        // 8: Google 登录，仅在游戏请求时显示
        google.setVisibility(GumpSDK.getSettings().isThirdSupported(8) ? View.VISIBLE : View.GONE);
        // Google's answer comes back through onActivityResult under SocialLogin.RC_GOOGLE_SIGN_IN.
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLogin.signIn(ContainerActivity.this);
            }
        });
    }

    /**
     * The cast holds because PassportManager passes its GumpUser as the success result; the screen
     * closes even when no listener is set.
     */
    private void loginSucceeded(Object user) {
        if (GumpSDK.userStateListener != null) {
            GumpSDK.userStateListener.onLoginSuccess((GumpUser) user);
        }
        finish();
    }

    /**
     * The login screen stays open on a refusal, showing the server's message
     */
    private final PassportListener screenListener = new PassportListener() {
        @Override
        public void onActionSucced(int actionType, Object result) {
            loginSucceeded(result);
        }

        @Override
        public void onError(int code, String message) {
            Toast.makeText(ContainerActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A refused session is -2, an unreachable server -1
     */
    private final PassportListener resumeListener = new PassportListener() {
        @Override
        public void onActionSucced(int actionType, Object result) {
            loginSucceeded(result);
        }

        @Override
        public void onError(int code, String message) {
            // Only -1 passes through unchanged; any other code reaches the game as -2, including
            // the no-session code that checkSession raises without making a request.
            if (GumpSDK.userStateListener != null) {
                GumpSDK.userStateListener.onLoginFailed(code == -1 ? -1 : -2, message);
            }
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google results use screenListener, so a failed sign-in shows a toast and leaves the
        // screen open for another try.
        if (requestCode == SocialLogin.RC_GOOGLE_SIGN_IN) {
            SocialLogin.handleSignInResult(this, data, screenListener);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity through finish after reporting a cancel, rather than through
        // the default back handling.
        if (GumpSDK.userStateListener != null) {
            GumpSDK.userStateListener.onLoginCanceled();
        }
        finish();
    }

    /**
     * Each digest byte becomes two lowercase hex digits, and %02x treats the byte as unsigned: -1
     * gives "ff" and 10 gives "0a". The 16-byte digest therefore yields 32 characters.
     */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
