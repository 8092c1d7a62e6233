/*
 * Runs the closing step of a memo screen, chosen by kind. Kind 0 saves the activity's memo and
 * then finishes the activity, so the save happens before the screen goes away. Any other kind acts
 * only while the overlay's root view exists: it submits a new memo and then dismisses the overlay,
 * both with the application context. With no overlay it does nothing.
 */
package app.prisaren;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import kr.dortarel.app.callback.MemoActivity;

public final class MemoFinishTask implements Runnable {
    public final int kind;
    public final MemoActivity activity;

    @Override
    public final void run() {
        Context applicationContext;
        if (this.kind != 0) {
            if (PrisaRenOverlay.rootView != null) {
                applicationContext = this.activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                PrisaRenOverlay.submitNewMemo(applicationContext);
                applicationContext = this.activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                PrisaRenOverlay.dismissOverlay(applicationContext);
                return;
            }
            return;
        }
        this.activity.saveMemo();
        this.activity.finish();
    }

    public MemoFinishTask(MemoActivity memoActivity, int kind) {
        this.kind = kind;
        this.activity = memoActivity;
    }
}
