package app.prisaren;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final kotlin.jvm.functions.Function0 action;

    public ActionClickListener2(kotlin.jvm.functions.Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Every kind runs the same action.
        switch (kind) {
            case 0: {
                this.action.invoke();
                break;
            }
            case 1: {
                this.action.invoke();
                break;
            }
            default: {
                this.action.invoke();
                break;
            }
        }
    }
}
