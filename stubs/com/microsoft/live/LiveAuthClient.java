// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which is not served and
// whose service is retired. The real client signs in through a Live login page and trades the
// refresh token for an access token at login.live.com; this one has no login page and no token
// server: login makes a new pair of tokens, initialize reuses the stored refresh token with a new
// access token, and both answer the listener at once on the calling thread. The stand-in REST
// server is expected to accept any token. The token and cookie hooks are protected here (private in
// the real SDK) so that subclasses can keep them elsewhere; by default they use the SDK's
// preferences file.
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class LiveAuthClient {

    private static final String PREFERENCES_FILE = "com.microsoft.live";
    private static final String REFRESH_TOKEN_KEY = "refresh_token";
    private static final String COOKIES_KEY = "cookies";

    private final Context context;

    public LiveAuthClient(Context context, String clientId) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * Signs the user in with the given scopes: a new refresh token is stored through
     * saveRefreshTokenToPerferences and the listener gets CONNECTED with the new session.
     */
    public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
        String refreshToken = UUID.randomUUID().toString();
        saveRefreshTokenToPerferences(refreshToken);
        listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(UUID.randomUUID().toString(), refreshToken), null);
    }

    /**
     * Signs in again with the stored refresh token: CONNECTED with a session when there is one,
     * else UNKNOWN with no session (as the real SDK does).
     */
    public void initialize(Iterable<String> scopes, LiveAuthListener listener) {
        String refreshToken = getRefreshTokenFromPreferences();
        if (TextUtils.isEmpty(refreshToken)) {
            listener.onAuthComplete(LiveStatus.UNKNOWN, null, null);
            return;
        }
        listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(UUID.randomUUID().toString(), refreshToken), null);
    }

    protected boolean clearRefreshTokenFromPreferences() {
        return getPreferences().edit().remove(REFRESH_TOKEN_KEY).commit();
    }

    protected String getCookiesFromPreferences() {
        return getPreferences().getString(COOKIES_KEY, "");
    }

    protected String getRefreshTokenFromPreferences() {
        return getPreferences().getString(REFRESH_TOKEN_KEY, null);
    }

    protected boolean saveRefreshTokenToPerferences(String refreshToken) {
        return getPreferences().edit().putString(REFRESH_TOKEN_KEY, refreshToken).commit();
    }

    protected boolean saveCookiesToPreferences(Context context, String cookies) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit().putString(COOKIES_KEY, cookies).commit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }
}
