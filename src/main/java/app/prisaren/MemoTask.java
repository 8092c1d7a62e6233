/*
 * Wraps one MemoActivity action as a Kotlin Function0 so it can be passed as a button callback,
 * chosen by mode: 0 saves and then closes the screen, 1 reloads, 2 re-renders, and any other value
 * opens the card flow. invoke always returns Unit.
 */
package app.prisaren;

import android.app.AlertDialog;

import app.card.CardImageUtils;

import kotlin.jvm.functions.Function0;

import kr.dortarel.app.callback.MemoActivity;

import kotlin.Unit;

public final class MemoTask implements Function0 {
    public final int mode;
    public final MemoActivity activity;

    public MemoTask(MemoActivity memoActivity, int mode) {
        this.mode = mode;
        this.activity = memoActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MemoActivity memoActivity = this.activity;
        switch (this.mode) {
            case 0:
                // The save is started before finish(), while the activity is still live.
                memoActivity.saveMemo();
                memoActivity.finish();
                return unit;
            case 1:
                memoActivity.reload();
                return unit;
            case 2:
                memoActivity.render();
                return unit;
            default:
                // Without a stored card, go straight to picking one; otherwise offer the card menu.
                if (CardImageUtils.findCard(memoActivity, memoActivity.number) == null) {
                    CardImageUtils.pickCard(memoActivity);
                } else {
                    // MemoMenuListener mode 0 switches on the index of these items, so their order
                    // must match its cases.
                    new AlertDialog.Builder(memoActivity).setTitle("📇 명함")
                            .setItems(new String[]{"크게 보기", "다시 찍기·고르기", "명함 삭제"},
                                    new MemoMenuListener(memoActivity, 0)).show();
                }
                return unit;
        }
    }
}
