// Stand-in for the Firebase SDK's FirebaseMessagingService (a push service; not rebuilt): an
// intent started with "com.google.firebase.messaging.NEW_TOKEN" (extra "token") or
// "com.google.android.c2dm.intent.RECEIVE" (the message's extras) reaches onNewToken or
// onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.CompletableFuture;

import app.prisaren.MemoTask2;
import messaging.RemoteMessage;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /** handleIntent. */
    public void dispatch(Intent intent) {
        String action = intent.getAction();
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
            onNewToken(intent.getStringExtra("token"));
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else {
            Log.d("FirebaseMessaging", "Unknown intent action: " + action);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        done.thenRun(() -> stopSelfResult(startId));
        new MemoTask2(this, intent, done, 10).run();
        return START_NOT_STICKY;
    }
}
