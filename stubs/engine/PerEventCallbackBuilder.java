// Stand-in for the Flutter embedding's KeyboardManager.PerEventCallbackBuilder: whether a
// responder handled the event, how many responders have not replied, the KeyEvent and the
// KeyboardManager.
package engine;

import android.view.KeyEvent;

public final class PerEventCallbackBuilder {
    public boolean isEventHandled;
    public int unrepliedCount;
    public final Object keyEvent;
    public final Object keyboardManager;

    public PerEventCallbackBuilder(Object manager, KeyEvent event, int responders) {
        this.keyboardManager = manager;
        this.keyEvent = event;
        this.unrepliedCount = responders;
    }
}
