// Stand-in for appcompat's MenuPopup (androidx.appcompat.view.menu): the base of a popup that shows
// one menu level, with its width measure and item clicks.
package menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public abstract class MenuPopup implements MenuPresenter, AdapterView.OnItemClickListener {
    public Rect epicenterBounds;

    public abstract void show();

    public abstract void dismiss();

    public abstract boolean isShowing();

    public abstract ListView getListView();

    public abstract boolean isNested();

    public abstract void onMenuClosed(MenuBuilder menuBuilder);

    public abstract void updateAdapter();

    public abstract void setAnchorView(View view);

    public abstract void setForceShowIcon(boolean forceShowIcon);

    public abstract void setGravity(int gravity);

    public abstract void setHorizontalOffset(int offset);

    public abstract void setVerticalOffset(int offset);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);

    public abstract void setShowHeader(boolean showHeader);

    /** Icons are shown when any visible item has one. */
    static boolean shouldShowIcons(MenuBuilder menuBuilder) {
        for (MenuBuilder.Item item : menuBuilder.visibleItems()) {
            if (item.icon != null) {
                return true;
            }
        }
        return false;
    }

    /** The widest row measured unconstrained, capped at maxWidth. */
    static int measureContentWidth(ListAdapter adapter, Context context, int maxWidth) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ViewGroup parent = new FrameLayout(context);
        View itemView = null;
        int itemType = 0;
        int width = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (type != itemType) {
                itemType = type;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, parent);
            itemView.measure(spec, spec);
            width = Math.max(width, itemView.getMeasuredWidth());
            if (width >= maxWidth) {
                return maxWidth;
            }
        }
        return width;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter outer = (ListAdapter) parent.getAdapter();
        ListAdapter inner = outer instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) outer).getWrappedAdapter() : outer;
        ((MenuAdapter) inner).menu.performItemAction((MenuBuilder.Item) outer.getItem(position), this);
    }
}
