package app.prisaren;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;

import kr.dortarel.app.callback.PsmsService;

public final class CallbackReceiver extends BroadcastReceiver {
    public final int kind;
    public final ContextWrapper wrapper;

    public CallbackReceiver(ContextWrapper wrapper, int kind) {
        super();
        this.kind = kind;
        this.wrapper = wrapper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "c");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "i");
                // Broadcasts without extra "k" are ignored and do not count down the latch.
                String tag = intent.getStringExtra("k");
                if (tag != null) {
                    PsmsService service = (PsmsService) this.wrapper;
                    // Records this broadcast's result code under its key. A repeated key
                    // overwrites the earlier code.
                    service.pendingSends.put(tag, this.getResultCode());
                    CountDownLatch latch = service.sendLatch;
                    // One countDown per keyed broadcast lets a waiter on sendLatch continue. A
                    // null latch just skips this.
                    if (latch != null) {
                        latch.countDown();
                        break;
                    }
                    break;
                }
                break;
            }
            default: {
                // Only the "close action" action finishes the activity.
                if (!"close action".equals(intent.getAction())) break;
                ((Activity) this.wrapper).finish();
                break;
            }
        }
    }
}
