package app.prisaren;

import android.content.DialogInterface;

import kr.dortarel.app.callback.MemoShareActivity;

public final class MemoShareClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MemoShareActivity activity;

    public MemoShareClickListener(MemoShareActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Both kinds just finish the activity. The value read from MemoShareActivity.state is not
        // used.
        switch (kind) {
            case 0: {
                this.activity.finish();
                break;
            }
            default: {
                this.activity.finish();
                break;
            }
        }
    }
}
