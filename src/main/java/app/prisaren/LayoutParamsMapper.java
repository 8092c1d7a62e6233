package app.prisaren;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Turns a Float dp value into match_parent × wrap_content params with that value as the top
 * margin.
 */
public final class LayoutParamsMapper implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Context context;

    public LayoutParamsMapper(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke(Object object) {
        LinearLayout.LayoutParams params;
        Context context = this.context;
        int kind = this.kind;
        // A non-Float input throws ClassCastException, and null throws NullPointerException on
        // unboxing.
        float value = ((Float) object).floatValue();
        switch (kind) {
            // Kind 0 converts with CallbackOverlay.dpToPx. All other kinds use
            // PrisaRenOverlay.dpToPx.
            case 0: {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = CallbackOverlay.dpToPx(context, value);
                break;
            }
            case 1: {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = PrisaRenOverlay.dpToPx(context, value);
                break;
            }
            default: {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = PrisaRenOverlay.dpToPx(context, value);
            }
        }
        return params;
    }
}
