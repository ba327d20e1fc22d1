// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which is not served and
// whose service is retired: what an upload does when the folder already holds a file of that name.
package com.microsoft.live;

public enum OverwriteOption {
    /** Replace the existing file. */
    Overwrite("true"),
    /** Fail instead of replacing it. */
    DoNotOverwrite("false");

    /**
     * The value of the upload's "overwrite" query parameter.
     */
    final String queryValue;

    OverwriteOption(String queryValue) {
        this.queryValue = queryValue;
    }
}
