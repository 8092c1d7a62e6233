// Stand-in for the Flutter embedding's KeyboardManager, with its unhandled-event path.
package engine;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashSet;

public final class KeyboardManager {
    public final View view;
    public final HashSet<KeyEvent> redispatchedEvents = new HashSet<>();

    public KeyboardManager(View view) {
        this.view = view;
    }

    /** Gives the event back to the view hierarchy. */
    public void onUnhandled(KeyEvent event) {
        redispatchedEvents.add(event);
        view.getRootView().dispatchKeyEvent(event);
        if (redispatchedEvents.remove(event)) {
            Log.w("KeyboardManager", "A redispatched key event was consumed before reaching KeyboardManager");
        }
    }
}
