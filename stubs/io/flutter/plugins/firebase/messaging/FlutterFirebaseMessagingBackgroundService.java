// Stand-in for firebase_messaging's background service; m runs messages in the background isolate.
package io.flutter.plugins.firebase.messaging;

public final class FlutterFirebaseMessagingBackgroundService {
    public static final FlutterFirebaseMessagingBackgroundExecutor m = new FlutterFirebaseMessagingBackgroundExecutor();
}
