// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which is not served and
// whose service is retired: the answer of one REST request.
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {

    private final JSONObject result;

    LiveOperation(JSONObject result) {
        this.result = result;
    }

    /**
     * The response body; a Live error comes as {"error":{"code":..,"message":..}}.
     */
    public JSONObject getResult() {
        return result;
    }
}
