// Stand-in for appcompat's MenuBuilder (androidx.appcompat.view.menu): a menu's items and the
// presenters that show it.
package menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MenuBuilder {
    /** One menu entry: a plain item runs its action, a submenu item opens its submenu. */
    public static final class Item {
        public CharSequence title;
        public Drawable icon;
        public boolean visible = true;
        public boolean enabled = true;
        public SubMenuBuilder subMenu;
        public Runnable action;

        Item(CharSequence title) {
            this.title = title;
        }
    }

    public final Context context;
    public CharSequence headerTitle;
    public final ArrayList<Item> items = new ArrayList<>();
    private final CopyOnWriteArrayList<WeakReference<MenuPresenter>> presenters = new CopyOnWriteArrayList<>();
    private boolean closing;

    public MenuBuilder(Context context) {
        this.context = context;
    }

    public Item add(CharSequence title) {
        Item item = new Item(title);
        this.items.add(item);
        return item;
    }

    /** The submenu shows the item's title as its header. */
    public SubMenuBuilder addSubMenu(CharSequence title) {
        SubMenuBuilder subMenu = new SubMenuBuilder(this.context);
        subMenu.headerTitle = title;
        add(title).subMenu = subMenu;
        return subMenu;
    }

    public void addMenuPresenter(MenuPresenter presenter, Context context) {
        this.presenters.add(new WeakReference<>(presenter));
    }

    public boolean hasVisibleItems() {
        return !visibleItems().isEmpty();
    }

    ArrayList<Item> visibleItems() {
        ArrayList<Item> visible = new ArrayList<>();
        for (Item item : this.items) {
            if (item.visible) {
                visible.add(item);
            }
        }
        return visible;
    }

    /** Tells every live presenter; a close that a presenter starts while closing is ignored. */
    public final void close(boolean allMenusClosed) {
        if (this.closing) {
            return;
        }
        this.closing = true;
        for (WeakReference<MenuPresenter> ref : this.presenters) {
            MenuPresenter presenter = ref.get();
            if (presenter == null) {
                this.presenters.remove(ref);
            } else {
                presenter.onCloseMenu(this, allMenusClosed);
            }
        }
        this.closing = false;
    }

    /**
     * A submenu item goes to the preferred presenter first, then the others; the menu closes when
     * none opened it. A plain item runs its action, then the menu closes.
     */
    boolean performItemAction(Item item, MenuPresenter preferred) {
        if (item == null || !item.enabled) {
            return false;
        }
        if (item.subMenu != null) {
            boolean opened = preferred != null && preferred.onSubMenuSelected(item.subMenu);
            for (WeakReference<MenuPresenter> ref : this.presenters) {
                MenuPresenter presenter = ref.get();
                if (!opened && presenter != null && presenter != preferred) {
                    opened = presenter.onSubMenuSelected(item.subMenu);
                }
            }
            if (!opened) {
                close(true);
            }
            return opened;
        }
        if (item.action != null) {
            item.action.run();
        }
        close(true);
        return true;
    }
}
