// Stand-in for appcompat's DropDownListView (androidx.appcompat.widget): the list inside a popup menu.
package widget;

import android.content.Context;
import android.widget.ListView;

public class DropDownListView extends ListView {
    public DropDownListView(Context context) {
        super(context);
    }
}
