package app.prisaren;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public final class TouchDownListener implements View.OnTouchListener {
    public final Context context;

    public TouchDownListener(Context context) {
        this.context = context;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int actionMasked = event.getActionMasked();
        // Requests keyboard focus on touch down and returns false, so the touch still reaches the
        // view.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            PrisaRenOverlay.setKeyboardFocus(this.context, true);
            return false;
        }
        return false;
    }
}
