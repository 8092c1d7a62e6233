/*
 * Hands a loaded memo to the activity and re-renders it, skipping both once the activity is
 * finishing; the constructor's argument order sets kind. Kind 0 stores the memo even when it is
 * null before rendering. Kind 1 does nothing on null, so a missing result leaves the memo already
 * shown in place.
 */
package app.prisaren;

import kr.dortarel.app.callback.MemoActivity;

import org.json.JSONObject;

public final class MemoUiUpdate implements Runnable {
    public final int kind;
    public final MemoActivity activity;
    public final JSONObject memo;

    @Override
    public final void run() {
        if (this.kind != 0) {
            if (this.memo != null && !this.activity.isFinishing()) {
                this.activity.memo = this.memo;
                this.activity.render();
            }
        } else {
            if (!this.activity.isFinishing()) {
                this.activity.memo = this.memo;
                this.activity.render();
            }
        }
    }

    public MemoUiUpdate(MemoActivity memoActivity, JSONObject memo) {
        this.kind = 0;
        this.activity = memoActivity;
        this.memo = memo;
    }

    public MemoUiUpdate(JSONObject memo, MemoActivity memoActivity) {
        this.kind = 1;
        this.memo = memo;
        this.activity = memoActivity;
    }
}
