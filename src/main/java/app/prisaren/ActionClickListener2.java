package app.prisaren;

import android.view.View;

import java.lang.ref.WeakReference;

import kr.dortarel.app.callback.MemoActivity;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final kotlin.jvm.functions.Function0 action;

    public ActionClickListener2(kotlin.jvm.functions.Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Every kind runs the same action. The MemoActivity.instanceRef reads have no effect.
        switch (kind) {
            case 0: {
                this.action.invoke();
                break;
            }
            case 1: {
                WeakReference instanceRef = MemoActivity.instanceRef;
                this.action.invoke();
                break;
            }
            default: {
                WeakReference instanceRef = MemoActivity.instanceRef;
                this.action.invoke();
                break;
            }
        }
    }
}
