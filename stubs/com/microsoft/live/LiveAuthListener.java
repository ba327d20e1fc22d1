// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which is not served and
// whose service is retired: the callback of a sign-in.
package com.microsoft.live;

public interface LiveAuthListener {

    void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

    void onAuthError(LiveAuthException exception, Object userState);
}
