package app.prisaren;

import android.view.View;

import java.lang.ref.WeakReference;

import kr.dortarel.app.callback.MemoActivity;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final o2.a_2 action;

    public ActionClickListener2(o2.a_2 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Every kind runs the same action. The MemoActivity.instanceRef reads have no effect.
        switch (kind) {
            case 0: {
                this.action.a();
                break;
            }
            case 1: {
                WeakReference instanceRef = MemoActivity.instanceRef;
                this.action.a();
                break;
            }
            default: {
                WeakReference instanceRef = MemoActivity.instanceRef;
                this.action.a();
                break;
            }
        }
    }
}
