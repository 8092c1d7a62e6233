/*
 * A one-argument function whose job depends on kind. Kind 0 takes target as a MemoActivity and the
 * value as a Float in dp, and returns full-width, wrap-content LinearLayout params with that top
 * margin. Kind 1 wraps the value in an ErrorEvent, passes it to the target function and returns
 * Unit. Other kinds turn an element into text, printing "(this Collection)" for the target itself
 * so that self-containing collections stay finite.
 */
package app.prisaren;

import android.widget.LinearLayout;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import webview.ErrorEvent;

import kr.dortarel.app.callback.MemoActivity;

public final class MemoLayoutMapper implements Function1 {
    public final int kind;
    public final Object target;

    @Override
    public final Object invoke(Object value) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                return value == this.target ? "(this Collection)" : String.valueOf(value);
            }
            ErrorEvent errorEvent = new ErrorEvent(value);
            ((Function1) this.target).invoke(errorEvent);
            return Unit.INSTANCE;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ((MemoActivity) this.target).dp(((Float) value).floatValue());
        return layoutParams;
    }

    public MemoLayoutMapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
