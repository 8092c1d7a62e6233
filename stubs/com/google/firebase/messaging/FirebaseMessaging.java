// Stand-in for the Firebase SDK's FirebaseMessaging (a push service; not rebuilt): auto-init and
// the token sync flag. No token is fetched from the network.
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    public final FirebaseApp app;
    public final AutoInit autoInit;
    public volatile boolean syncScheduledOrRunning;

    public FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        this.autoInit = new AutoInit(this, app);
    }

    /** The messaging of the default app. */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance("[DEFAULT]");
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInit.setEnabled(enable);
    }

    public synchronized void startSyncIfNecessary() {
        syncScheduledOrRunning = true;
    }
}
