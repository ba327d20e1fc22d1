// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which is not served and
// whose service is retired: a failed sign-in.
package com.microsoft.live;

public class LiveAuthException extends Exception {

    public LiveAuthException(String message) {
        super(message);
    }
}
