// Stand-in for firebase_messaging's background executor: hands a message to the Dart
// onBackgroundMessage handler over the background channel.
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import io.flutter.plugin.common.MethodChannel;
import messaging.RemoteMessage;

public final class FlutterFirebaseMessagingBackgroundExecutor {
    /** Set once a background isolate runs. */
    public MethodChannel backgroundChannel;
    public long userCallbackHandle;

    /** The latch counts down when Dart has replied. */
    public void executeDartCallbackInBackgroundIsolate(Intent intent, CountDownLatch latch) {
        if (backgroundChannel == null) {
            Log.i("FLTFireBGExecutor", "A background message could not be handled in Dart as no onBackgroundMessage handler has been registered.");
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("userCallbackHandle", userCallbackHandle);
        args.put("message", new RemoteMessage(intent.getBundleExtra("notification")).getData());
        backgroundChannel.invokeMethod("MessagingBackground#onMessage", args, reply -> {
            if (latch != null) {
                latch.countDown();
            }
        });
    }
}
