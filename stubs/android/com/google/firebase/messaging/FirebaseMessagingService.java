// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): only the members the app calls.
// The host delivers a push by calling onMessageReceived (and a new token by onNewToken) on the
// app's declared service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
