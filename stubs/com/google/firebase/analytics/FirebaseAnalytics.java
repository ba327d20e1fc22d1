// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served
// here. Nothing is sent anywhere: events are kept in memory and logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    /**
     * One logged event: its name and its parameters.
     */
    public static final class Event {

        public final String name;

        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /**
     * Every event passed to logEvent, oldest first, for tests to read.
     */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private FirebaseAnalytics() {
    }

    /**
     * The one instance for the process.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Keeps the event and logs it.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
        Log.i(TAG, name + " " + params);
    }
}
