// Stand-in for appcompat's MenuPresenter.Callback (androidx.appcompat.view.menu): told when a menu
// closes or a submenu opens.
package menu;

public interface MenuCallback {
    void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusClosed);

    boolean onOpenSubMenu(MenuBuilder subMenu);
}
