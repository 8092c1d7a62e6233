// Stand-in for the Firebase SDK's FirebaseMessaging.AutoInit: i is the FirebaseMessaging.
package L1;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public final class b_2 {
    public final Object i;
    public final FirebaseApp app;
    public Boolean autoInitEnabled;

    public b_2(Object messaging, FirebaseApp app) {
        this.i = messaging;
        this.app = app;
        SharedPreferences prefs = prefs();
        if (prefs.contains("auto_init")) {
            autoInitEnabled = prefs.getBoolean("auto_init", false);
        }
    }

    private SharedPreferences prefs() {
        return app.applicationContext.getSharedPreferences("com.google.firebase.messaging", 0);
    }

    /** isEnabled. */
    public synchronized boolean g() {
        return autoInitEnabled != null ? autoInitEnabled : app.j();
    }

    public synchronized void setEnabled(boolean enable) {
        prefs().edit().putBoolean("auto_init", enable).apply();
        if (enable) {
            ((FirebaseMessaging) i).l();
        }
        autoInitEnabled = enable;
    }
}
