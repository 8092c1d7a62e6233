// Stand-in for the Firebase SDK's FirebaseMessaging (a push service; not rebuilt): auto-init and
// the token sync flag. No token is fetched from the network.
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    public final FirebaseApp app;
    public final L1.b_2 e;
    public volatile boolean syncScheduledOrRunning;

    public FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        this.e = new L1.b_2(this, app);
    }

    /** getInstance: messaging of the default app. */
    public static synchronized FirebaseMessaging c() {
        FirebaseApp app = FirebaseApp.open("[DEFAULT]");
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    /** setAutoInitEnabled. */
    public void i(boolean enable) {
        e.setEnabled(enable);
    }

    /** startSyncIfNecessary. */
    public synchronized void l() {
        syncScheduledOrRunning = true;
    }
}
