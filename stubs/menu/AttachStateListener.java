// Stand-in for appcompat's StandardMenuPopup attach state listener (androidx.appcompat.view.menu):
// unhooks the layout listener when the anchor leaves its window.
package menu;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    private final StandardMenuPopup popup;

    /** kind is the R8 class-merge id; only 1 is used. */
    public AttachStateListener(StandardMenuPopup popup, int kind) {
        this.popup = popup;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        StandardMenuPopup popup = this.popup;
        if (popup.treeObserver != null) {
            if (!popup.treeObserver.isAlive()) {
                popup.treeObserver = v.getViewTreeObserver();
            }
            popup.treeObserver.removeGlobalOnLayoutListener(popup.layoutListener);
        }
        v.removeOnAttachStateChangeListener(this);
    }
}
