// Stand-in for firebase_core's FlutterFirebasePluginRegistry: the constants every registered
// FlutterFire plugin gives for an app.
package io.flutter.plugins.firebase.core;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class FlutterFirebasePluginRegistry {
    public static final Map<String, Function<FirebaseApp, Object>> registeredPlugins = new ConcurrentHashMap<>();

    public static CompletableFuture<Map<String, Object>> getPluginConstantsForFirebaseApp(FirebaseApp app) {
        return CompletableFuture.supplyAsync(() -> {
            Map<String, Object> constants = new HashMap<>();
            registeredPlugins.forEach((channel, plugin) -> constants.put(channel, plugin.apply(app)));
            return constants;
        }, FlutterFirebasePlugin.cachedThreadPool);
    }
}
