/*
 * Asks the user to confirm deleting the memo at position with a two-button dialog. Only the
 * positive button has a listener, which hands the activity and position to MemoDialogClick; the
 * negative one just dismisses. invoke() returns Unit so the task fits Kotlin Function0 callbacks.
 */
package app.prisaren;

import android.app.AlertDialog;

import kotlin.jvm.functions.Function0;

import kr.dortarel.app.callback.MemoActivity;

import kotlin.Unit;

public final class ConfirmDeleteTask implements Function0 {
    public final MemoActivity activity;
    public final int position;

    public ConfirmDeleteTask(MemoActivity memoActivity, int position) {
        this.activity = memoActivity;
        this.position = position;
    }

    @Override
    public final Object invoke() {
        MemoActivity memoActivity = this.activity;
        new AlertDialog.Builder(memoActivity).setMessage("이 메모를 지울까요?")
                .setNegativeButton("취소", null)
                .setPositiveButton("삭제", new MemoDialogClick(memoActivity, this.position)).show();
        return Unit.INSTANCE;
    }
}
