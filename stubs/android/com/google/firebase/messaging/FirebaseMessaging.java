// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): only the members the app calls.
// The device token comes from the host: a run hands it over with deliverToken, which completes
// every getToken task asked for before or after.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private Task<String> token = new Task<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        return token;
    }

    /** The host issues the device's token (a fresh one replaces it for later askers). */
    public synchronized void deliverToken(String value) {
        if (token.isComplete()) token = new Task<>();
        token.complete(value);
    }
}
