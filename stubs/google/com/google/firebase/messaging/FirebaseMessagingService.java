// Stand-in for Firebase Cloud Messaging's service (firebase-messaging): a plain Service whose
// two callbacks the app overrides; no push channel exists here, so messages are handed to
// onMessageReceived by whoever delivers them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
