// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): only the members the app calls.
// The host delivers a push by calling onMessageReceived (and a new token by onNewToken) on the
// app's declared service, which declared(context) creates as the system does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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

    /** The service the app's manifest declares for MESSAGING_EVENT, created and attached to the app. */
    public static FirebaseMessagingService declared(Context context) throws ReflectiveOperationException {
        ResolveInfo info = context.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        return service;
    }
}
