// Stand-in for the firebase_core Flutter plugin (FlutterFirebaseCorePlugin).
package core;

import android.content.Context;

import java.util.HashMap;

public final class FirebaseCore {
    /** The custom auth domain of each app, by app name. */
    public static final HashMap<String, String> sInstances = new HashMap<>();
    public final Context e;

    public FirebaseCore(Context context) {
        this.e = context;
    }

    /** firebaseOptionsToMap: the options as the plugin hands them to Dart. */
    public static OptionsData parseType(Z0.h_2 options) {
        OptionsData data = new OptionsData();
        data.a = required(options.apiKey, "apiKey");
        data.b = required(options.applicationId, "appId");
        data.c = required(options.gcmSenderId, "messagingSenderId");
        data.d = required(options.projectId, "projectId");
        data.f = options.databaseUrl;
        data.g = options.storageBucket;
        data.i = options.gaTrackingId;
        return data;
    }

    private static String required(String value, String name) {
        if (value == null) {
            throw new IllegalStateException("Nonnull field \"" + name + "\" is null.");
        }
        return value;
    }
}
