/*
 * Receives Firebase messages and token updates. A data message whose "type" is "psms" goes to
 * MemoUtils with the application context, and other messages are ignored. Each new token is stored
 * through the shared FcmTokenManager, which is created on first use if none exists.
 */
package kr.dortarel.app.callback;

import fcm.FcmTokenManager;

import util.MemoUtils;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;


import kotlin.jvm.internal.Intrinsics;

import messaging.RemoteMessage;

public final class DortarelFcmService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        if (Intrinsics.areEqual(remoteMessage.getData().getOrDefault("type", null), "psms")) {
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            MemoUtils.handlePsmsMessage(applicationContext);
        }
    }

    @Override
    public final void onNewToken(String token) {
        FcmTokenManager fcmTokenManager = FcmTokenManager.instance;
        if (fcmTokenManager == null) {
            fcmTokenManager = new FcmTokenManager();
            FcmTokenManager.instance = fcmTokenManager;
        }
        fcmTokenManager.storeToken(token);
    }
}
