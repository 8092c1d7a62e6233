// Stand-in for appcompat's MenuPopupHelper (androidx.appcompat.view.menu): creates the popup for a
// menu on first show and forwards its dismissal.
package menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class MenuPopupHelper {
    private final int popupStyleAttr;
    private final Context context;
    private final MenuBuilder menu;
    private final boolean overflowOnly;
    private final MenuDismissListener internalDismissListener = new MenuDismissListener(this);
    public View anchorView;
    public MenuCallback callback;
    public MenuPopup presenter;
    public boolean forceShowIcon;
    public MenuDismissListener onDismissListener;

    public MenuPopupHelper(int popupStyleAttr, Context context, View anchorView, MenuBuilder menu, boolean overflowOnly) {
        this.popupStyleAttr = popupStyleAttr;
        this.context = context;
        this.anchorView = anchorView;
        this.menu = menu;
        this.overflowOnly = overflowOnly;
    }

    public boolean isShowing() {
        return this.presenter != null && this.presenter.isShowing();
    }

    /** With useOffsets the popup opens at (x, y) from the anchor, growing from a 48dp square there. */
    public void showAt(int x, int y, boolean useOffsets, boolean showTitle) {
        if (this.presenter == null) {
            StandardMenuPopup popup = new StandardMenuPopup(this.popupStyleAttr, this.context, this.anchorView, this.menu, this.overflowOnly);
            popup.setOnDismissListener(this.internalDismissListener);
            popup.setCallback(this.callback);
            popup.setForceShowIcon(this.forceShowIcon);
            this.presenter = popup;
        }
        MenuPopup popup = this.presenter;
        popup.setShowHeader(showTitle);
        if (useOffsets) {
            popup.setHorizontalOffset(x);
            popup.setVerticalOffset(y);
            int half = (int) (48 * this.context.getResources().getDisplayMetrics().density / 2);
            popup.epicenterBounds = new Rect(x - half, y - half, x + half, y + half);
        }
        popup.show();
    }

    void onDismiss() {
        this.presenter = null;
        if (this.onDismissListener != null) {
            this.onDismissListener.onDismiss();
        }
    }
}
