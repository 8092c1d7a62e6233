// Stand-in for the Flutter embedding's KeyboardManager.PerEventCallbackBuilder: b is whether a
// responder handled the event, c how many responders have not replied, d the KeyEvent, e the
// KeyboardManager (E0.f_2).
package J1;

import android.view.KeyEvent;

public final class v_2 {
    public boolean b;
    public int c;
    public final Object d;
    public final Object e;

    public v_2(Object manager, KeyEvent event, int responders) {
        this.e = manager;
        this.d = event;
        this.c = responders;
    }
}
