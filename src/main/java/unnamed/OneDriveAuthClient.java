/*
 * Ties the Live SDK's auth client to one OneDriveAccount object instead of stored preferences.
 * Each override reads or writes that account's refreshToken and cookies fields, so whatever the
 * SDK saves or clears lives in the account, and each save reports success.
 */
package unnamed;

import android.content.Context;

import com.microsoft.live.LiveAuthClient;

public class OneDriveAuthClient extends LiveAuthClient {

	/**
	 * The app's Live client id; refresh tokens are bound to it, so every sign-in uses this one.
	 */
	public static final String CLIENT_ID = "YOUR_ONEDRIVE_CLIENT_ID";

	private OneDriveAccount account;

    public OneDriveAuthClient(Context context, String clientId, OneDriveAccount account) {
        super(context, clientId);
        this.account = account;
    }

    @Override
    protected boolean clearRefreshTokenFromPreferences() {
    	// Cookies are reset to an empty string rather than null, matching what
    	// getCookiesFromPreferences returns when there are none.
    	account.cookies = "";
    	account.refreshToken = null;
        return true;
    }

    @Override
    protected String getCookiesFromPreferences() {
        return account.cookies == null ? "" : account.cookies;
    }

    @Override
    protected String getRefreshTokenFromPreferences() {
        return account.refreshToken;
    }

    @Override
    protected boolean saveRefreshTokenToPerferences(String refreshToken) {
        account.refreshToken = refreshToken;
        return true;
    }

    @Override
    protected boolean saveCookiesToPreferences(Context context, String cookies) {
        account.cookies = cookies;
        return true;
    }
}
