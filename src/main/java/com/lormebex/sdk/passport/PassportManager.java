/*
 * Turns account actions into platform server calls and listener callbacks. Login, register, quick
 * login, Google login and session resume each take an observable from ApiClient and pass it to
 * subscribe. subscribe reports a failed call as -1 and a server refusal with its own code. On
 * success it saves the uid, session token and login type to GumpPreference before calling
 * onActionSucced. Logout runs the other way round: it clears the saved session first and only then
 * calls the server.
 */
package com.lormebex.sdk.passport;

import android.content.Context;

import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.api.AccountResult;
import com.lormebex.sdk.api.ApiClient;
import com.lormebex.sdk.bean.GumpUser;

import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Login, register and logout against the platform server.
 */
public class PassportManager {
    public static final int ACTION_LOGIN = 1;
    public static final int ACTION_REGISTER = 2;
    public static final int ACTION_LOGOUT = 3;

    private final GumpPreference preference;

    private PassportManager(Context context) {
        preference = GumpPreference.getInstance(context);
    }

    public static PassportManager getInstance(Context context) {
        return new PassportManager(context);
    }

    public void loginGump(String email, String passwdHash, PassportListener listener) {
        // Login sends the email and hash inside the base params, while register hands them to
        // ApiClient as plain arguments.
        Map<String, Object> params = ApiClient.getInstance().buildBaseParams();
        params.put(ApiConfig.ParamKeys.EMAIL, email);
        params.put(ApiConfig.ParamKeys.PASSWD, passwdHash);
        subscribe(ApiClient.getInstance().loginGump(params), ACTION_LOGIN, listener);
    }

    public void regGump(String email, String passwdHash, PassportListener listener) {
        subscribe(ApiClient.getInstance().regGump(email, passwdHash), ACTION_REGISTER, listener);
    }

    public void quickRegLogin(PassportListener listener) {
        subscribe(ApiClient.getInstance().quickRegLogin(), ACTION_LOGIN, listener);
    }

    public void googleLogin(String idToken, PassportListener listener) {
        subscribe(ApiClient.getInstance().googleClientLogin(idToken), ACTION_LOGIN, listener);
    }

    /**
     * Logs back in with the saved session
     */
    public void checkSession(PassportListener listener) {
        Map<String, Object> params = SessionManager.getInstance().buildSessionParams();
        // With no saved uid or token, the listener fails at once on the caller's thread and no
        // request is made.
        if (params == null) {
            listener.onError(ApiConfig.ResultCodes.CODE_100012, "No saved session");
            return;
        }
        subscribe(ApiClient.getInstance().checkSessionKey(params), ACTION_LOGIN, listener);
    }

    private void subscribe(Observable<AccountResult> call, final int action, final PassportListener listener) {
        call.subscribe(new Subscriber<AccountResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Failures of the call itself arrive here and are reported as -1 with the
                // exception's message.
                listener.onError(-1, e.getMessage());
            }

            @Override
            public void onNext(AccountResult result) {
                // A success code with no user still counts as a refusal: the listener gets the
                // success code and the server's message.
                if (result.code != ApiConfig.ResultCodes.SUCCESS || result.data == null) {
                    listener.onError(result.code, result.msg);
                    return;
                }
                GumpUser user = result.data;
                // The stored action type is ACTION_LOGIN after a register too, while the listener
                // still receives the real action.
                preference.saveSession(user.getUid(), user.getSessionKey().getToken());
                preference.setLoginType(user.getAccountType());
                preference.setActionType(ACTION_LOGIN);
                listener.onActionSucced(action, user);
            }
        });
    }

    /**
     * Clears the saved session, then tells the server; answers once the server has answered.
     */
    public void logout(final PassportListener listener) {
        // Both values are read before clearSession removes them. If either is missing, logout ends
        // locally with success and makes no request.
        String userId = preference.getUserId();
        String sessionKey = preference.getSessionKey();
        preference.clearSession();
        if (userId == null || sessionKey == null) {
            listener.onActionSucced(ACTION_LOGOUT, null);
            return;
        }
        // The request runs on the IO scheduler and the answer is delivered on the main thread. The
        // saved session is already gone even when this call fails with -1.
        ApiClient.getInstance().logoutSession(userId, sessionKey)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(-1, e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        listener.onActionSucced(ACTION_LOGOUT, null);
                    }
                });
    }
}
