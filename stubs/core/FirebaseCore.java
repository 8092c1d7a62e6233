// Stand-in for the firebase_core Flutter plugin (FlutterFirebaseCorePlugin).
package core;

import android.content.Context;

import com.google.firebase.FirebaseOptions;

import java.util.HashMap;

public final class FirebaseCore {
    /** The custom auth domain of each app, by app name. */
    public static final HashMap<String, String> customAuthDomain = new HashMap<>();
    public final Context context;

    public FirebaseCore(Context context) {
        this.context = context;
    }

    /** The options as the plugin hands them to Dart. */
    public static OptionsData firebaseOptionsToMap(FirebaseOptions options) {
        OptionsData data = new OptionsData();
        data.apiKey = required(options.apiKey, "apiKey");
        data.appId = required(options.applicationId, "appId");
        data.messagingSenderId = required(options.gcmSenderId, "messagingSenderId");
        data.projectId = required(options.projectId, "projectId");
        data.databaseURL = options.databaseUrl;
        data.storageBucket = options.storageBucket;
        data.trackingId = options.gaTrackingId;
        return data;
    }

    private static String required(String value, String name) {
        if (value == null) {
            throw new IllegalStateException("Nonnull field \"" + name + "\" is null.");
        }
        return value;
    }
}
