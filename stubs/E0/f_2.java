// Stand-in for the Flutter embedding's KeyboardManager, with its unhandled-event path.
package E0;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashSet;

public final class f_2 {
    public final View view;
    public final HashSet<KeyEvent> redispatchedEvents = new HashSet<>();

    public f_2(View view) {
        this.view = view;
    }

    /** onUnhandled: gives the event back to the view hierarchy. */
    public void Q(KeyEvent event) {
        redispatchedEvents.add(event);
        view.getRootView().dispatchKeyEvent(event);
        if (redispatchedEvents.remove(event)) {
            Log.w("KeyboardManager", "A redispatched key event was consumed before reaching KeyboardManager");
        }
    }
}
