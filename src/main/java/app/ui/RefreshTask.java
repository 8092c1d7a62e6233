package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.prisaren.PrisaRenOverlay;

/**
 * kind 5 puts the caret at the end of the memo window's name field and raises the keyboard, once
 * the window has become focusable.
 */
public final class RefreshTask implements Runnable {
    public final Context context;
    public final int kind;

    public RefreshTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EditText et = PrisaRenOverlay.nameInput;
        if (et == null) {
            return;
        }
        et.requestFocus();
        et.setSelection(et.length());
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }
}
