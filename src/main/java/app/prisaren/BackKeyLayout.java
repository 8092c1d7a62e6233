package app.prisaren;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public final class BackKeyLayout extends FrameLayout {
    public final o2.a_2 callback;
    public BackKeyLayout(Context context, o2.a_2 action) {
        super(context);
        this.callback = action;
    }
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        p2.g_2.e(keyEvent, "event");
        // Back acts only on key-up and is consumed. Back key-down and all other keys dispatch
        // normally.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            this.callback.a();
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }
}
