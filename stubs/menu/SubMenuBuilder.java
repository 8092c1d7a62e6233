// Stand-in for appcompat's SubMenuBuilder (androidx.appcompat.view.menu): the menu an item opens.
package menu;

import android.content.Context;

public class SubMenuBuilder extends MenuBuilder {
    public SubMenuBuilder(Context context) {
        super(context);
    }
}
