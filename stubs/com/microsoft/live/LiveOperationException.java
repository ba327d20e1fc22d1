// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which is not served and
// whose service is retired: a REST request that could not be sent or whose answer was not JSON.
package com.microsoft.live;

public class LiveOperationException extends Exception {

    public LiveOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
