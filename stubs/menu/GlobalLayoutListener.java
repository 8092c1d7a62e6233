// Stand-in for appcompat's StandardMenuPopup global layout listener (androidx.appcompat.view.menu):
// a non-modal popup follows its anchor, or closes when the anchor is gone.
package menu;

import android.view.View;
import android.view.ViewTreeObserver;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final StandardMenuPopup popup;

    /** kind is the R8 class-merge id; only 1 is used. */
    public GlobalLayoutListener(StandardMenuPopup popup, int kind) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        StandardMenuPopup popup = this.popup;
        if (popup.isShowing() && !popup.popup.isModal) {
            View anchor = popup.anchorView;
            if (anchor == null || !anchor.isShown()) {
                popup.dismiss();
            } else {
                popup.popup.show();
            }
        }
    }
}
