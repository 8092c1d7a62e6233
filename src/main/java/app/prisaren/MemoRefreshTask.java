package app.prisaren;

import android.content.Context;

/**
 * Action 0 dismisses the overlay and any other action reloads it. Both act only if the overlay
 * still shows num, so a task left over from an earlier call does nothing.
 */
public final class MemoRefreshTask implements Runnable {
    public final int action;
    public final String num;
    public final Context context;

    public MemoRefreshTask(int action, Context context, String num) {
        this.action = action;
        this.num = num;
        this.context = context;
    }

    @Override
    public final void run() {
        final Context c = this.context;
        final String num = this.num;
        switch (this.action) {
            case 0:
                if (PrisaRenOverlay.callKey.equals(num)) {
                    PrisaRenOverlay.dismissOverlay(c);
                }
                return;
            default:
                // Reloading also requires rootView to be present.
                if (PrisaRenOverlay.callKey.equals(num) &&
                        PrisaRenOverlay.rootView != null) {
                    PrisaRenOverlay.runInBackground(c, PrisaRenOverlay.phoneNumber, num, false);
                }
                return;
        }
    }
}
