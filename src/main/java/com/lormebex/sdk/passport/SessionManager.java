package com.lormebex.sdk.passport;

import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.api.AccountResult;
import com.lormebex.sdk.api.ApiClient;
import com.lormebex.sdk.util.GumpLogger;

import java.util.Map;

import rx.Subscriber;

/**
 * Keeps the saved session and checks it with the server.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    private static SessionManager instance;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private GumpPreference preference() {
        return GumpPreference.getInstance(GumpSDK.getApplicationContext());
    }

    /**
     * The params that log back in with the saved session, or null when there is none
     */
    public Map<String, Object> buildSessionParams() {
        GumpPreference pref = preference();
        // Both the user id and the key must be saved; either one missing means no session.
        if (pref.getUserId() == null || pref.getSessionKey() == null) {
            return null;
        }
        // Base params go in first, so the session entries override any base key with the same
        // name.
        Map<String, Object> params = ApiClient.getInstance().buildBaseParams();
        params.put(ApiConfig.ParamKeys.USER_ID, pref.getUserId());
        params.put(ApiConfig.ParamKeys.SESSION_KEY, pref.getSessionKey());
        return params;
    }

    /**
     * A saved session that the server refuses is cleared, so the next start shows the login screen.
     */
    public void checkToken() {
        Map<String, Object> params = buildSessionParams();
        if (params == null) {
            return;
        }
        ApiClient.getInstance().checkSessionKey(params).subscribe(new Subscriber<AccountResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A network failure keeps the session; only a refusal from the server clears it.
                GumpLogger.warn(TAG, "Can't check the session: " + e.getMessage());
            }

            @Override
            public void onNext(AccountResult result) {
                if (result.code != ApiConfig.ResultCodes.SUCCESS) {
                    GumpLogger.log(TAG, "Session refused: " + result.msg);
                    // clearSession leaves action_type alone, so it is reset here to -1, the same
                    // as never having logged in.
                    preference().clearSession();
                    preference().setActionType(-1);
                }
            }
        });
    }
}
