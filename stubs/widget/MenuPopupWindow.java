// Stand-in for appcompat's MenuPopupWindow / ListPopupWindow (androidx.appcompat.widget): a
// PopupWindow holding a DropDownListView, shown as a drop-down from an anchor view.
package widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public class MenuPopupWindow {
    private final Context context;
    private ListAdapter adapter;
    public final PopupWindow popupWindow;
    public DropDownListView dropDownList;
    /** The list's item click listener. */
    public AdapterView.OnItemClickListener popupDismissListener;
    public boolean isModal;
    public View anchorView;
    public int dropDownGravity;
    public final Rect tempRect = new Rect();
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    public Rect epicenterBounds;
    public int horizontalOffset;
    public int verticalOffset;
    public boolean verticalOffsetEnabled;

    public MenuPopupWindow(Context context, int popupStyleAttr) {
        this.context = context;
        this.popupWindow = new PopupWindow(context, null, popupStyleAttr);
        this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
        this.popupWindow.setContentView(null);
        this.dropDownList = null;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (this.dropDownList != null) {
            this.dropDownList.setAdapter(adapter);
        }
    }

    /** The first call builds the list; a showing window is moved and resized instead. */
    public void show() {
        if (this.dropDownList == null) {
            DropDownListView list = new DropDownListView(this.context);
            list.setAdapter(this.adapter);
            list.setOnItemClickListener(this.popupDismissListener);
            list.setFocusable(true);
            list.setFocusableInTouchMode(true);
            this.dropDownList = list;
            this.popupWindow.setContentView(list);
        }
        this.popupWindow.setWidth(this.width);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= 29) {
            this.popupWindow.setEpicenterBounds(this.epicenterBounds);
        }
        int yOffset = this.verticalOffsetEnabled ? this.verticalOffset : 0;
        if (this.popupWindow.isShowing()) {
            this.popupWindow.update(this.anchorView, this.horizontalOffset, yOffset, this.width, -1);
        } else {
            this.popupWindow.showAsDropDown(this.anchorView, this.horizontalOffset, yOffset, this.dropDownGravity);
        }
    }
}
