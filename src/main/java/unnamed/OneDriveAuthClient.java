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
    	account.userEmail = "";
    	account.accessToken = null;
        return true;
    }

    @Override
    protected String getCookiesFromPreferences() {
        return account.userEmail == null ? "" : account.userEmail;
    }

    @Override
    protected String getRefreshTokenFromPreferences() {
        return account.accessToken;
    }

    @Override
    protected boolean saveRefreshTokenToPerferences(String refreshToken) {
        account.accessToken = refreshToken;
        return true;
    }

    @Override
    protected boolean saveCookiesToPreferences(Context context, String cookies) {
        account.userEmail = cookies;
        return true;
    }
}
