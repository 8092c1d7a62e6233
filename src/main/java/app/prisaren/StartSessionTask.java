package app.prisaren;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.Result;

/**
 * Tries to reuse the open memo overlay for a callback and reports through result and latch. A
 * thread waiting on the latch learns whether the sheet was shown.
 */
public final class StartSessionTask implements Runnable {

    public final BooleanRef result;

    public final CountDownLatch latch;

    public final String number;

    public final Context context;

    public final boolean missed;

    public final ArrayList templates;

    public final boolean fromHomepage;

    public StartSessionTask(BooleanRef result, CountDownLatch latch, String number, Context context, boolean missed, ArrayList templates, boolean fromHomepage) {
        this.result = result;
        this.latch = latch;
        this.number = number;
        this.context = context;
        this.missed = missed;
        this.templates = templates;
        this.fromHomepage = fromHomepage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String number = this.number;
        Context context = this.context;
        boolean missed = this.missed;
        ArrayList templates = this.templates;
        boolean fromHomepage = this.fromHomepage;
        Object outcome;
        try {
            TouchFrameLayout rootView = PrisaRenOverlay.rootView;
            boolean shown = false;
            // Reuses the open memo overlay when it belongs to the same number
            if (rootView != null && PrisaRenOverlay.cardLayout != null && PrisaRenOverlay.promptCard == null) {
                if (Intrinsics.areEqual(MemoRepository.memoKey(number), PrisaRenOverlay.callKey)) {
                    Context applicationContext = context.getApplicationContext();
                    PrisaRenOverlay.showCallbackSheet(applicationContext, number, missed, templates, fromHomepage);
                    PrisaRenOverlay.cancelCountdown();
                    // An overlay left collapsed is expanded so the sheet is visible.
                    if (PrisaRenOverlay.collapsed) {
                        Context appContext = context.getApplicationContext();
                        PrisaRenOverlay.setCollapsed(appContext, false);
                    }
                    shown = true;
                }
            }
            outcome = shown;
        } catch (Throwable th) {
            outcome = kotlin.ResultKt.createFailure(th);
        }
        // A FailureResult counts as not shown, so the waiter only ever sees true or false.
        boolean value = (Boolean) (outcome instanceof Result.Failure ? Boolean.FALSE : outcome);
        // result is written before countDown; the latch guarantees the awaiting thread sees that
        // write.
        this.result.element = value;
        // countDown runs after the try, so the waiter is released even when the overlay code
        // throws.
        this.latch.countDown();
    }
}
