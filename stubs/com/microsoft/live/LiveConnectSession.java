// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which is not served and
// whose service is retired: the tokens of a signed-in user.
package com.microsoft.live;

public class LiveConnectSession {

    private final String accessToken;
    private final String refreshToken;

    LiveConnectSession(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * The token sent with every REST request.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The long-lived token a later initialize signs in with.
     */
    public String getRefreshToken() {
        return refreshToken;
    }
}
