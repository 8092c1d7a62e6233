// Stand-in for appcompat's MenuAdapter (androidx.appcompat.view.menu): lists a menu's visible items
// in the given item layout, a TextView or a view holding @android:id/title.
package menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class MenuAdapter extends BaseAdapter {
    final MenuBuilder menu;
    private final LayoutInflater inflater;
    private final int itemLayoutRes;
    public boolean forceShowIcon;

    /** overflowOnly picks the overflow items in appcompat; this menu has no action items. */
    public MenuAdapter(MenuBuilder menu, LayoutInflater inflater, boolean overflowOnly, int itemLayoutRes) {
        this.menu = menu;
        this.inflater = inflater;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public int getCount() {
        return this.menu.visibleItems().size();
    }

    @Override
    public MenuBuilder.Item getItem(int position) {
        return this.menu.visibleItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : this.inflater.inflate(this.itemLayoutRes, parent, false);
        TextView title = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.title);
        MenuBuilder.Item item = getItem(position);
        title.setText(item.title);
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(this.forceShowIcon ? item.icon : null, null, null, null);
        view.setEnabled(item.enabled);
        return view;
    }
}
