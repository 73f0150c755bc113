// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics: the host
// service that would upload the events. Here the events and the user id are kept in memory,
// where a run can read what the app logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Each logged event: its name and parameters. */
    public final List<Object[]> events = new ArrayList<>();
    public String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Object[]{name, params});
    }

    public void setUserId(String id) {
        userId = id;
    }
}
