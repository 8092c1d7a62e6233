package app.prisaren;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.ranges.RangesKt;

/**
 * Drags the overlay window vertically. A tap without movement on the toggle view expands it.
 */
public final class DragTouchListener implements View.OnTouchListener {
    public final FloatRef touchState;
    public final IntRef layoutState;
    public final WindowManager.LayoutParams layoutParams;
    public final BooleanRef dragState;
    public final Context context;
    public final WindowManager windowManager;
    public final TouchFrameLayout overlayView;

    public DragTouchListener(FloatRef touchState, IntRef layoutState, WindowManager.LayoutParams layoutParams, BooleanRef dragState, Context context, WindowManager windowManager, TouchFrameLayout overlayView) {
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
        FloatRef touchState = this.touchState;
        switch(event.getActionMasked()) {
            // Records the raw finger y and the window y the drag is measured from.
            case MotionEvent.ACTION_DOWN:
                touchState.element = event.getRawY();
                layoutState.element = lp.y;
                dragState.element = false;
                break;
            case MotionEvent.ACTION_UP:
                // a tap without dragging on the toggle expands the overlay
                if (!dragState.element && view == PrisaRenOverlay.toggleView) {
                    PrisaRenOverlay.setCollapsed(context, false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int)(event.getRawY() - touchState.element);
                // Movement over 6 dp turns the gesture into a drag. It stays a drag until the next
                // down.
                if (Math.abs(dy) > PrisaRenOverlay.dpToPx(context, 6.0F)) {
                    dragState.element = true;
                }
                if (dragState.element) {
                    // y is clamped to 0 through screen height minus 80 dp. For example, 2400 px at
                    // density 3 gives 0 to 2160.
                    lp.y = RangesKt.coerceIn(layoutState.element + dy, 0,
                            context.getResources().getDisplayMetrics().heightPixels - PrisaRenOverlay.dpToPx(context, 80.0F));
                    try {
                        wm.updateViewLayout(overlay, lp);
                    } catch (Throwable ignored) {
                    }
                }
                // Move events are consumed only once dragging, so small movements still reach the
                // view.
                return dragState.element;
            default:
                return false;
        }
        // Down and up are always consumed.
        return true;
    }
}
