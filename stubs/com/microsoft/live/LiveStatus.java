// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which is not served and
// whose service is retired: the state a sign-in ends in.
package com.microsoft.live;

public enum LiveStatus {
    /** No session could be made, for example because no refresh token is stored. */
    UNKNOWN,
    /** Signed in; the listener gets a session. */
    CONNECTED
}
