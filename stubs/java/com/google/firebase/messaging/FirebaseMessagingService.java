// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase.messaging),
// whose support-era client no registry here serves and whose real delivery needs Google's
// servers. Written from this app's calls only.
// A push arrives as a start of the service: each startService intent that carries extras is read
// as a RemoteMessage (see RemoteMessage for the keys) and handed to onMessageReceived; the service
// then stops itself once no newer start is pending. Nothing is bound to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null)
            onMessageReceived(new RemoteMessage(extras));
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Hooks for subclasses: the base class itself does nothing with a token or a message.
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
