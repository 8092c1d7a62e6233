// Stand-in for appcompat's MenuPresenter (androidx.appcompat.view.menu), which cannot be had here:
// the part of a menu's view that MenuBuilder reports closes and submenu selections to.
package menu;

public interface MenuPresenter {
    void setCallback(MenuCallback menuCallback);

    void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusClosed);

    boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder);
}
