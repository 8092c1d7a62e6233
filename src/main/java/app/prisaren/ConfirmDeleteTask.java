package app.prisaren;

import android.app.AlertDialog;

import function.Action;

import kr.dortarel.app.callback.MemoActivity;

import lang.Unit;

/**
 * Asks before deleting the memo at position.
 */
public final class ConfirmDeleteTask implements Action {
    public final MemoActivity activity;
    public final int position;

    public ConfirmDeleteTask(MemoActivity memoActivity, int i) {
        this.activity = memoActivity;
        this.position = i;
    }

    @Override
    public final Object invoke() {
        MemoActivity memoActivity = this.activity;
        new AlertDialog.Builder(memoActivity).setMessage("이 메모를 지울까요?")
                .setNegativeButton("취소", null)
                .setPositiveButton("삭제", new DeleteMemoListener(memoActivity, this.position)).show();
        return Unit.INSTANCE;
    }
}
