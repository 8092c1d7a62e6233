package app.prisaren;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.math.MathUtils;
import app.ref.FlagHolder;
import app.ref.IndexHolder;
import app.ref.TouchState;

/**
 * Drags the overlay window vertically. A tap without movement on the toggle view expands it.
 */
public final class DragTouchListener implements View.OnTouchListener {
    public final TouchState touchState;
    public final IndexHolder layoutState;
    public final WindowManager.LayoutParams layoutParams;
    public final FlagHolder dragState;
    public final Context context;
    public final WindowManager windowManager;
    public final TouchFrameLayout overlayView;

    public DragTouchListener(TouchState touchState, IndexHolder layoutState, WindowManager.LayoutParams layoutParams, FlagHolder dragState, Context context, WindowManager windowManager, TouchFrameLayout overlayView) {
        this.touchState = touchState;
        this.layoutState = layoutState;
        this.layoutParams = layoutParams;
        this.dragState = dragState;
        this.context = context;
        this.windowManager = windowManager;
        this.overlayView = overlayView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        WindowManager wm = this.windowManager;
        TouchFrameLayout overlay = this.overlayView;
        WindowManager.LayoutParams lp = this.layoutParams;
        TouchState touchState = this.touchState;
        switch(event.getActionMasked()) {
            // Records the raw finger y and the window y the drag is measured from.
            case 0:
                touchState.rawStartY = event.getRawY();
                layoutState.value = lp.y;
                dragState.value = false;
                break;
            case 1:
                // a tap without dragging on the toggle expands the overlay
                if (!dragState.value && view == PrisaRenOverlay.toggleView) {
                    PrisaRenOverlay.setCollapsed(context, false);
                }
                break;
            case 2:
                int dy = (int)(event.getRawY() - touchState.rawStartY);
                // Movement over 6 dp turns the gesture into a drag. It stays a drag until the next
                // down.
                if (Math.abs(dy) > PrisaRenOverlay.dpToPx(context, 6.0F)) {
                    dragState.value = true;
                }
                if (dragState.value) {
                    // y is clamped to 0 through screen height minus 80 dp. For example, 2400 px at
                    // density 3 gives 0 to 2160.
                    lp.y = MathUtils.clamp(layoutState.value + dy, 0,
                            context.getResources().getDisplayMetrics().heightPixels - PrisaRenOverlay.dpToPx(context, 80.0F));
                    try {
                        wm.updateViewLayout(overlay, lp);
                    } catch (Throwable e) {
                        android.support.v4.media.session.a_2.h(e);
                    }
                }
                // Move events are consumed only once dragging, so small movements still reach the
                // view.
                return dragState.value;
            default:
                return false;
        }
        // Down and up are always consumed.
        return true;
    }
}
