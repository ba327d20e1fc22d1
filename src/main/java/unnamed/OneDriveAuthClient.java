package unnamed;

import android.content.Context;

import com.microsoft.live.LiveAuthClient;

public class OneDriveAuthClient extends LiveAuthClient {

	private OneDriveAccount account;

    public OneDriveAuthClient(Context context, String clientId, OneDriveAccount account) {
        super(context, clientId);
        this.account = account;
    }

    @Override
    protected boolean clearRefreshTokenFromPreferences() {
    	account.userEmail = "";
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
