package app.prisaren;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class TouchFrameLayout extends FrameLayout {
    public TouchFrameLayout(Context context) {
        super(context);
    }

    @Override // android.view.ViewGroup, android.view.View
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Any touch on the overlay stops the running countdown
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN && PrisaRenOverlay.countdownSeconds > 0) {
            PrisaRenOverlay.cancelCountdown();
        }
        // The event is always passed on, so children still get the touch that stopped the
        // countdown.
        return super.dispatchTouchEvent(motionEvent);
    }
}
