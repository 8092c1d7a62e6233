package kr.dortarel.app.callback;

import fcm.FcmTokenManager;

import util.MathUtils;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

import maps.DataMap;

import runtime.Checks;

import messaging.RemoteMessage;

public final class DortarelFcmService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data messages of type "psms" are handled. All others are ignored.
        if (Checks.areEqual(((DataMap) remoteMessage.getData()).getOrDefault("type", null), "psms")) {
            Context applicationContext = getApplicationContext();
            Checks.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            MathUtils.handlePsmsMessage(applicationContext);
        }
    }

    @Override
    public final void onNewToken(String token) {
        FcmTokenManager fcmTokenManager = FcmTokenManager.instance;
        // Creates the shared manager if none exists yet, so a new token is always stored.
        if (fcmTokenManager == null) {
            fcmTokenManager = new FcmTokenManager();
            FcmTokenManager.instance = fcmTokenManager;
        }
        fcmTokenManager.storeToken(token);
    }
}
