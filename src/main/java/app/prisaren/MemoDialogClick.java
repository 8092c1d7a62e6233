/*
 * Handles a dialog button by starting a new thread that runs MemoUpdateTask with the application
 * context, the activity and the `which` fixed at construction. The dialog and the index the dialog
 * passes in are not used.
 */
package app.prisaren;

import android.content.Context;
import android.content.DialogInterface;

import kr.dortarel.app.callback.MemoActivity;

public final class MemoDialogClick implements DialogInterface.OnClickListener {
    public final MemoActivity activity;
    public final int which;

    public MemoDialogClick(MemoActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        MemoActivity activity = this.activity;
        Context appCtx = activity.getApplicationContext();
        new Thread(new MemoUpdateTask(appCtx, activity, this.which, null, 0)).start();
    }
}
