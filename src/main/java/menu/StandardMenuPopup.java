/*
 * Shows a MenuBuilder's items as a modal drop-down list anchored to a view, acting as the menu's
 * presenter and as the popup's dismiss and key listener. show() binds to the current anchor,
 * registers layout and attach listeners, measures the content width once and shows the window;
 * onDismiss removes those listeners and closes the menu. Choosing a submenu opens a new
 * MenuPopupHelper at the same offsets and hands it the dismiss listener. After the first dismissal
 * an instance can no longer be shown.
 */
package menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import kr.dortarel.app.R;

import widget.DropDownListView;
import widget.MenuPopupWindow;

public final class StandardMenuPopup extends MenuPopup implements PopupWindow.OnDismissListener, View.OnKeyListener {
    public View anchor;
    /**
     * The anchor captured by show(); listener removal and submenus use it, while anchor holds
     * whatever setAnchorView set last.
     */
    public View anchorView;
    public final MenuAdapter adapter;
    public MenuCallback callback;
    public final Context context;
    public boolean dismissed;
    public MenuDismissListener dismissListener;
    /**
     * Cleared by updateAdapter so the next show measures the content width again.
     */
    public boolean hasMeasured;
    public int contentWidth;
    public final MenuBuilder menu;
    /**
     * The larger of half the screen width and the abc_config_prefDialogWidth dimension, so on a
     * 1080px-wide screen it is at least 540px.
     */
    public final int maxWidth;
    public final boolean overflowOnly;
    public final MenuPopupWindow popup;
    public final int popupStyleAttr;
    public boolean showHeader;
    /**
     * The observer the layout listener was added to; null when none is registered.
     */
    public ViewTreeObserver treeObserver;
    public final GlobalLayoutListener layoutListener = new GlobalLayoutListener(this, 1);
    public final AttachStateListener attachListener = new AttachStateListener(this, 1);
    public int gravity = Gravity.NO_GRAVITY;

    public StandardMenuPopup(int popupStyleAttr, Context context, View view, MenuBuilder menuBuilder, boolean overflowOnly) {
        this.context = context;
        this.menu = menuBuilder;
        this.overflowOnly = overflowOnly;
        this.adapter = new MenuAdapter(menuBuilder, LayoutInflater.from(context), overflowOnly, R.layout.abc_popup_menu_item_layout);
        this.popupStyleAttr = popupStyleAttr;
        Resources resources = context.getResources();
        this.maxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2, resources.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
        this.anchor = view;
        this.popup = new MenuPopupWindow(context, popupStyleAttr);
        menuBuilder.addMenuPresenter(this, context);
    }

    @Override
    public final void dismiss() {
        if (isShowing()) {
            this.popup.dismiss();
        }
    }

    @Override
    public final ListView getListView() {
        return this.popup.dropDownList;
    }

    @Override
    public final boolean isNested() {
        return false;
    }

    @Override
    public final boolean isShowing() {
        // dismissed stays true after the first dismissal, so from then on this reports false even
        // if the window is showing.
        return !this.dismissed && this.popup.popupWindow.isShowing();
    }

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusClosed) {
        // Closing any other menu, such as a submenu's builder, is ignored here.
        if (menuBuilder != this.menu) {
            return;
        }
        dismiss();
        MenuCallback menuCallback = this.callback;
        if (menuCallback != null) {
            menuCallback.onCloseMenu(menuBuilder, allMenusClosed);
        }
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        this.dismissed = true;
        this.menu.close(true);
        ViewTreeObserver viewTreeObserver = this.treeObserver;
        if (viewTreeObserver != null) {
            // A ViewTreeObserver that is no longer alive throws on removal, so the anchor's
            // current observer is fetched first.
            if (!viewTreeObserver.isAlive()) {
                this.treeObserver = this.anchorView.getViewTreeObserver();
            }
            this.treeObserver.removeGlobalOnLayoutListener(this.layoutListener);
            this.treeObserver = null;
        }
        this.anchorView.removeOnAttachStateChangeListener(this.attachListener);
        MenuDismissListener menuDismissListener = this.dismissListener;
        if (menuDismissListener != null) {
            menuDismissListener.onDismiss();
        }
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the release of the MENU key dismisses the popup and is consumed; every other key
        // passes through.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_MENU) {
            return false;
        }
        dismiss();
        return true;
    }

    @Override
    public final void onMenuClosed(MenuBuilder menuBuilder) {
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder) {
        if (subMenuBuilder.hasVisibleItems()) {
            MenuPopupHelper menuPopupHelper = new MenuPopupHelper(this.popupStyleAttr, this.context, this.anchorView, subMenuBuilder, this.overflowOnly);
            MenuCallback menuCallback = this.callback;
            menuPopupHelper.callback = menuCallback;
            MenuPresenter menuPresenter = menuPopupHelper.presenter;
            if (menuPresenter != null) {
                menuPresenter.setCallback(menuCallback);
            }
            boolean shouldShowIcons = MenuPopup.shouldShowIcons(subMenuBuilder);
            menuPopupHelper.forceShowIcon = shouldShowIcons;
            MenuPopup popupPresenter = menuPopupHelper.presenter;
            if (popupPresenter != null) {
                popupPresenter.setForceShowIcon(shouldShowIcons);
            }
            // The dismiss listener moves to the submenu helper and is cleared here, so this
            // popup's onDismiss no longer calls it.
            menuPopupHelper.onDismissListener = this.dismissListener;
            this.dismissListener = null;
            this.menu.close(false);
            MenuPopupWindow menuPopupWindow = this.popup;
            int horizontalOffset = menuPopupWindow.horizontalOffset;
            // The vertical offset counts only after setVerticalOffset has enabled it; otherwise 0
            // is used.
            int verticalOffset = !menuPopupWindow.verticalOffsetEnabled ? 0 : menuPopupWindow.verticalOffset;
            int popupGravity = this.gravity;
            View view = this.anchor;
            // Right-aligned popups open the submenu from the anchor's right edge.
            if ((Gravity.getAbsoluteGravity(popupGravity, view.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                // For example, offset 0 with a 200px-wide anchor and END gravity in a
                // left-to-right layout resolves to RIGHT and becomes 200.
                horizontalOffset += this.anchor.getWidth();
            }
            if (!menuPopupHelper.isShowing()) {
                // Without an anchor the submenu cannot open, so false is returned and
                // onOpenSubMenu is not called.
                if (menuPopupHelper.anchorView == null) {
                    return false;
                }
                menuPopupHelper.showAt(horizontalOffset, verticalOffset, true, true);
            }
            MenuCallback openCallback = this.callback;
            if (openCallback != null) {
                openCallback.onOpenSubMenu(subMenuBuilder);
                return true;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setCallback(MenuCallback menuCallback) {
        this.callback = menuCallback;
    }

    @Override
    public final void updateAdapter() {
        // Marks the cached width stale; notifyDataSetChanged refreshes any list already shown.
        this.hasMeasured = false;
        MenuAdapter menuAdapter = this.adapter;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void setAnchorView(View view) {
        this.anchor = view;
    }

    @Override
    public final void setForceShowIcon(boolean forceShowIcon) {
        this.adapter.forceShowIcon = forceShowIcon;
    }

    @Override
    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public final void setHorizontalOffset(int offset) {
        this.popup.horizontalOffset = offset;
    }

    @Override
    public final void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        // The cast needs a MenuDismissListener; any other OnDismissListener fails with
        // ClassCastException.
        this.dismissListener = (MenuDismissListener) onDismissListener;
    }

    @Override
    public final void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public final void setVerticalOffset(int offset) {
        MenuPopupWindow menuPopupWindow = this.popup;
        menuPopupWindow.verticalOffset = offset;
        // Also turns on the vertical offset that onSubMenuSelected reads.
        menuPopupWindow.verticalOffsetEnabled = true;
    }

    @Override
    public final void show() {
        View view;
        boolean firstObserver;
        int width;
        // Calling show while showing does nothing; a dismissed popup, or one without an anchor,
        // throws instead.
        if (!isShowing()) {
            if (!this.dismissed && (view = this.anchor) != null) {
                this.anchorView = view;
                MenuPopupWindow menuPopupWindow = this.popup;
                menuPopupWindow.popupWindow.setOnDismissListener(this);
                menuPopupWindow.popupDismissListener = this;
                menuPopupWindow.isModal = true;
                menuPopupWindow.popupWindow.setFocusable(true);
                View shownAnchor = this.anchorView;
                // The layout listener is added only when no observer was held, so repeated shows
                // do not register it twice.
                if (this.treeObserver == null) {
                    firstObserver = true;
                } else {
                    firstObserver = false;
                }
                ViewTreeObserver viewTreeObserver = shownAnchor.getViewTreeObserver();
                this.treeObserver = viewTreeObserver;
                if (firstObserver) {
                    viewTreeObserver.addOnGlobalLayoutListener(this.layoutListener);
                }
                shownAnchor.addOnAttachStateChangeListener(this.attachListener);
                menuPopupWindow.anchorView = shownAnchor;
                menuPopupWindow.dropDownGravity = this.gravity;
                boolean measured = this.hasMeasured;
                Context context = this.context;
                MenuAdapter menuAdapter = this.adapter;
                if (!measured) {
                    // Measured once with maxWidth passed as the limit, and reused until
                    // updateAdapter clears hasMeasured.
                    this.contentWidth = MenuPopup.measureContentWidth(menuAdapter, context, this.maxWidth);
                    this.hasMeasured = true;
                }
                int measuredWidth = this.contentWidth;
                Drawable background = menuPopupWindow.popupWindow.getBackground();
                if (background != null) {
                    Rect rect = menuPopupWindow.tempRect;
                    background.getPadding(rect);
                    // Background padding is added to the content width; 300px of content with 8px
                    // left and right padding gives 316px.
                    width = rect.left + rect.right + measuredWidth;
                } else {
                    width = measuredWidth;
                }
                menuPopupWindow.width = width;
                // This mode marks the popup as not needing the soft keyboard.
                menuPopupWindow.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                Rect bounds = this.epicenterBounds;
                if (bounds != null) {
                    // A copy is passed, so later changes to this popup's bounds do not move the
                    // window once shown.
                    menuPopupWindow.epicenterBounds = new Rect(bounds);
                } else {
                    menuPopupWindow.epicenterBounds = null;
                }
                // The list obtained after this first show gets the key listener and the header;
                // show() runs again after the adapter is set.
                menuPopupWindow.show();
                DropDownListView dropDownListView = menuPopupWindow.dropDownList;
                dropDownListView.setOnKeyListener(this);
                if (this.showHeader) {
                    MenuBuilder menuBuilder = this.menu;
                    if (menuBuilder.headerTitle != null) {
                        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.abc_popup_menu_header_item_layout, dropDownListView, false);
                        TextView textView = (TextView) frameLayout.findViewById(android.R.id.title);
                        if (textView != null) {
                            textView.setText(menuBuilder.headerTitle);
                        }
                        // Disabled and added as not selectable, so the header cannot be picked as
                        // a menu item.
                        frameLayout.setEnabled(false);
                        dropDownListView.addHeaderView(frameLayout, null, false);
                    }
                }
                menuPopupWindow.setAdapter(menuAdapter);
                menuPopupWindow.show();
                return;
            }
            throw new IllegalStateException("StandardMenuPopup cannot be used without an anchor");
        }
    }
}
