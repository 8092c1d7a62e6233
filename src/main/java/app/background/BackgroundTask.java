package app.background;

import android.content.Context;

import app.prisaren.MemoRepository;

/**
 * Runs one upload chosen by kind: 2 sends the queued call logs (after a callback send), 3 the
 * diagnostics (after each diagnostic line), 6 is the profile installer's write.
 */
public final class BackgroundTask implements Runnable {

    public final Context context;

    public final int kind;

    public BackgroundTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 2:
                MemoRepository.INSTANCE.uploadCallLogs(this.context);
                return;
            case 3:
                MemoRepository.INSTANCE.uploadDiagnostics(this.context);
                return;
            default:
                // Kind 6 is the profile installer's delayed write: an ART profile means nothing off
                // a device, so there is nothing to do.
                return;
        }
    }
}
