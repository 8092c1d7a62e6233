// Stand-in for the Firebase SDK's FirebaseMessaging.AutoInit.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

public final class AutoInit {
    public final Object firebaseMessaging;
    public final FirebaseApp app;
    public Boolean autoInitEnabled;

    public AutoInit(Object messaging, FirebaseApp app) {
        this.firebaseMessaging = messaging;
        this.app = app;
        SharedPreferences prefs = prefs();
        if (prefs.contains("auto_init")) {
            autoInitEnabled = prefs.getBoolean("auto_init", false);
        }
    }

    private SharedPreferences prefs() {
        return app.applicationContext.getSharedPreferences("com.google.firebase.messaging", 0);
    }

    public synchronized boolean isEnabled() {
        return autoInitEnabled != null ? autoInitEnabled : app.isDataCollectionDefaultEnabled();
    }

    public synchronized void setEnabled(boolean enable) {
        prefs().edit().putBoolean("auto_init", enable).apply();
        if (enable) {
            ((FirebaseMessaging) firebaseMessaging).startSyncIfNecessary();
        }
        autoInitEnabled = enable;
    }
}
