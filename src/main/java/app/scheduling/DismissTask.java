package app.scheduling;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import app.prisaren.MemoNotifier;

/**
 * kind 1 (MemoNotifier.hideTask) keeps the ringing memo popup up: while the phone rings it posts
 * the last popup again every 6 s, so it shows as a heads-up once more, for at most a minute.
 */
public final class DismissTask implements Runnable {
    public final int kind;

    public DismissTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        Context c = MemoNotifier.appContext;
        Notification n = MemoNotifier.lastNotification;
        if (!MemoNotifier.active || MemoNotifier.paused || c == null || n == null) {
            return;
        }
        if (System.currentTimeMillis() - MemoNotifier.lastShownAt > 60_000L) {
            return;
        }
        try {
            NotificationManagerCompat.from(c).notify(null, 7600, n);
        } catch (SecurityException ignored) {
        }
        MemoNotifier.mainHandler.postDelayed(this, 6_000L);
    }
}
