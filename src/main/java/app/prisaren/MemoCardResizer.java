/*
 * Resizes the memo activity's card image as the handle is dragged vertically, and saves the
 * result. ACTION_DOWN stores the raw Y and the card's current height in the shared refs.
 * ACTION_MOVE sets the height to that start height plus the drag distance, kept within 12% to 42%
 * of screen height. ACTION_UP stores the height divided by screen height under "memo_card_h". MOVE
 * reads what DOWN stored, so each gesture needs DOWN first.
 */
package app.prisaren;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.ranges.RangesKt;

import kr.dortarel.app.callback.MemoActivity;

public final class MemoCardResizer implements View.OnTouchListener {

    public final IntRef heightState;
    public final TextView dragHandle;
    public final FloatRef touchState;
    public final MemoActivity activity;

    public MemoCardResizer(FloatRef touchState, IntRef heightState, MemoActivity activity, TextView dragHandle) {
        this.touchState = touchState;
        this.heightState = heightState;
        this.activity = activity;
        this.dragHandle = dragHandle;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchState.element = event.getRawY();
                View cardImage = activity.cardImage;
                Intrinsics.checkNotNull(cardImage);
                heightState.element = cardImage.getLayoutParams().height;
                break;

            case MotionEvent.ACTION_MOVE:
                int screenHeight = dragHandle.getResources().getDisplayMetrics().heightPixels;
                int newHeight = (int) (heightState.element + (event.getRawY() - touchState.element));
                int min = (int) (screenHeight * 0.12d);
                int max = (int) (screenHeight * 0.42d);

                // Example: on a 2000 px screen the limits are 240 and 840. A card that starts at
                // 500 and is dragged down 400 px gives 900, which coerceIn cuts to 840; ACTION_UP
                // then saves it as 0.42.
                int heightRange = RangesKt.coerceIn(newHeight, min, max);
                View resizedCard = activity.cardImage;
                Intrinsics.checkNotNull(resizedCard);
                ViewGroup.LayoutParams params = resizedCard.getLayoutParams();
                params.height = heightRange;
                resizedCard.setLayoutParams(params);
                break;

            case MotionEvent.ACTION_UP:
                SharedPreferences.Editor editor = MemoRepository.getPrefs(activity).edit();
                View savedCard = activity.cardImage;
                Intrinsics.checkNotNull(savedCard);
                editor.putFloat("memo_card_h", savedCard.getLayoutParams().height / (float) dragHandle.getResources().getDisplayMetrics().heightPixels).apply();
                break;
        }
        // Returning true on DOWN is what makes the view deliver the following MOVE and UP events
        // to this listener.
        return true;
    }
}
