// Stand-in for the Firebase SDK's FirebaseApp (a push and sign-in service; not rebuilt): a named
// app with its options, registered by name until deleted.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseApp {
    private static final Map<String, FirebaseApp> INSTANCES = new HashMap<>();
    public final Context applicationContext;
    public final String name;
    public final FirebaseOptions options;
    private boolean deleted;

    private FirebaseApp(Context context, String name, FirebaseOptions options) {
        this.applicationContext = context;
        this.name = name;
        this.options = options;
    }

    public static FirebaseApp initializeApp(FirebaseOptions options, Context context, String name) {
        String normalized = name.trim();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (INSTANCES) {
            if (INSTANCES.containsKey(normalized)) {
                throw new IllegalStateException("FirebaseApp name " + normalized + " already exists!");
            }
            FirebaseApp firebaseApp = new FirebaseApp(app, normalized, options);
            INSTANCES.put(normalized, firebaseApp);
            return firebaseApp;
        }
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (INSTANCES) {
            FirebaseApp app = INSTANCES.get(name.trim());
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist. Available app names: " + INSTANCES.keySet());
            }
            return app;
        }
    }

    public void delete() {
        synchronized (INSTANCES) {
            if (!deleted) {
                deleted = true;
                INSTANCES.remove(name);
            }
        }
    }

    public void checkNotDeleted() {
        synchronized (INSTANCES) {
            if (deleted) {
                throw new IllegalStateException("FirebaseApp was deleted");
            }
        }
    }

    public boolean isDataCollectionDefaultEnabled() {
        checkNotDeleted();
        return applicationContext.getSharedPreferences("com.google.firebase.common.prefs:" + name, 0)
                .getBoolean("firebase_data_collection_default_enabled", true);
    }
}
