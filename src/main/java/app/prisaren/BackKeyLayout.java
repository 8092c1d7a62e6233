package app.prisaren;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public final class BackKeyLayout extends FrameLayout {
    public final kotlin.jvm.functions.Function0 callback;
    public BackKeyLayout(Context context, kotlin.jvm.functions.Function0 action) {
        super(context);
        this.callback = action;
    }
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keyEvent, "event");
        // Back acts only on key-up and is consumed. Back key-down and all other keys dispatch
        // normally.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            this.callback.invoke();
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }
}
