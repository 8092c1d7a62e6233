package app.prisaren;

import android.app.Activity;
import android.content.DialogInterface;

import kr.dortarel.app.callback.CardActivity;
import kr.dortarel.app.callback.MemoShareActivity;

public final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Activity activity;

    public ActivityCancelListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Kinds 0 and 1 need a MemoShareActivity, other kinds a CardActivity. A mismatch fails
        // only when the dialog is cancelled.
        switch (kind) {
            case 0: {
                ((MemoShareActivity) activity).finish();
                break;
            }
            case 1: {
                ((MemoShareActivity) this.activity).finish();
                break;
            }
            default: {
                ((CardActivity) this.activity).finish();
                break;
            }
        }
    }
}
