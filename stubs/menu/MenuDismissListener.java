// Stand-in for appcompat's MenuPopupHelper internal dismiss listener (androidx.appcompat.view.menu).
package menu;

import android.widget.PopupWindow;

public final class MenuDismissListener implements PopupWindow.OnDismissListener {
    private final MenuPopupHelper helper;

    public MenuDismissListener(MenuPopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDismiss() {
        this.helper.onDismiss();
    }
}
