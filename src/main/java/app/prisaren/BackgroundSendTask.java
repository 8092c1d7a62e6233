package app.prisaren;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public final class BackgroundSendTask implements Runnable {
    public final Context context;
    public final CountDownLatch latch;
    public final MissedCallNotifier callback;
    public final kotlin.jvm.internal.Ref.BooleanRef result;
    public final String title;
    public final ArrayList items;
    public final boolean missed;
    public final boolean flag;

    public BackgroundSendTask(kotlin.jvm.internal.Ref.BooleanRef result, Context context, String title, boolean flag, ArrayList items, boolean missed, MissedCallNotifier callback, CountDownLatch latch) {
        this.result = result;
        this.context = context;
        this.title = title;
        this.flag = flag;
        this.items = items;
        this.missed = missed;
        this.callback = callback;
        this.latch = latch;
    }
    @Override
    public final void run() {
        // result.e becomes true only when show returns without throwing.
        boolean shown = false;
        try {
            Context applicationContext = this.context.getApplicationContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            // The application context is used, so the overlay is not tied to the caller's context.
            CallbackOverlay.show(applicationContext, this.title, this.flag, this.items, this.missed, this.callback);
            shown = true;
        } catch (Exception exception) {}
        this.result.element = shown;
        // Runs after any Exception from show, so a waiter is released with result.e false.
        this.latch.countDown();
    }

}
