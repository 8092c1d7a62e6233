package menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuJobTest {
    private Activity activity;
    private View anchor;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        anchor = new TextView(activity);
        root.addView(anchor, 200, 100);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuPopupHelper helper(MenuBuilder menu) {
        MenuPopupHelper helper = new MenuPopupHelper(android.R.attr.popupMenuStyle, activity, anchor, menu, false);
        helper.callback = new MenuCallback() {
            public void onCloseMenu(MenuBuilder m, boolean all) { events.add("close:" + all); }
            public boolean onOpenSubMenu(MenuBuilder m) { events.add("open:" + m.headerTitle); return true; }
        };
        return helper;
    }

    private static ListView shownList() {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void showsItemsRunsTheActionAndCloses() {
        MenuBuilder menu = new MenuBuilder(activity);
        menu.add("Call").action = () -> events.add("call");
        menu.add("Hidden").visible = false;
        menu.add("Share");
        MenuPopupHelper helper = helper(menu);
        helper.showAt(0, 0, false, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(helper.isShowing());
        ListView list = helper.presenter.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Share", row(list, 1));
        list.performItemClick(null, 0, 0);

        assertEquals(List.of("call", "close:true"), events);
        assertFalse(helper.isShowing());
        assertNull(helper.presenter);
    }

    @Test
    public void submenuOpensUnderItsHeaderAndTheMenuKeyClosesIt() {
        MenuBuilder menu = new MenuBuilder(activity);
        menu.add("Call");
        menu.addSubMenu("More").add("Block").action = () -> events.add("block");
        MenuPopupHelper helper = helper(menu);
        helper.showAt(0, 0, false, true);
        StandardMenuPopup top = (StandardMenuPopup) helper.presenter;
        helper.presenter.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(top.isShowing());
        assertEquals(List.of("close:false", "open:More"), events);
        ListView sub = shownList();
        // row 0 is the disabled header with the submenu's title
        assertEquals(2, sub.getAdapter().getCount());
        assertFalse(sub.getAdapter().isEnabled(0));
        assertEquals("Block", row(sub, 1));

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        StandardMenuPopup subPopup = (StandardMenuPopup) sub.getOnItemClickListener();
        sub.requestFocus();
        sub.dispatchKeyEvent(down);
        assertTrue(subPopup.isShowing());
        assertTrue(sub.dispatchKeyEvent(up));
        assertFalse(subPopup.isShowing());
        assertEquals("close:true", events.get(2));
        // the submenu's close reaches the parent helper too
        assertNull(helper.presenter);
        try {
            top.show();
            fail("a dismissed popup shows again");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void submenuWithoutVisibleItemsClosesTheMenu() {
        MenuBuilder menu = new MenuBuilder(activity);
        menu.addSubMenu("Empty");
        MenuPopupHelper helper = helper(menu);
        helper.showAt(0, 0, false, false);
        helper.presenter.getListView().performItemClick(null, 0, 0);

        assertEquals(List.of("close:true"), events);
        assertFalse(helper.isShowing());
    }
}
