package app.prisaren;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import lang.Checks;
import lang.IndexHolder;
import lang.TouchState;
import math.MathUtils;

import kr.dortarel.app.callback.MemoActivity;

public final class MemoCardResizer implements View.OnTouchListener {

    public final IndexHolder heightState;
    public final TextView dragHandle;
    public final TouchState touchState;
    public final MemoActivity activity;

    public MemoCardResizer(TouchState touchState, IndexHolder heightState, MemoActivity activity, TextView dragHandle) {
        this.touchState = touchState;
        this.heightState = heightState;
        this.activity = activity;
        this.dragHandle = dragHandle;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        WeakReference weakReference = MemoActivity.instanceRef;
        switch (event.getActionMasked()) {
            // ACTION_DOWN records the start Y and the card's current height. Each move is measured
            // from these values, not from the previous move.
            case 0:
                touchState.startY = event.getRawY();
                View cardImage = activity.cardImage;
                Checks.checkNotNull(cardImage);
                heightState.value = cardImage.getLayoutParams().height;
                break;

            // ACTION_MOVE sets the height to the start height plus the total drag, clamped to
            // 12%–42% of screen height. On a 2000 px screen, for example, the card stays between
            // 240 and 840 px.
            case 2:
                int screenHeight = dragHandle.getResources().getDisplayMetrics().heightPixels;
                int newHeight = (int) (heightState.value + (event.getRawY() - touchState.startY));
                int min = (int) (screenHeight * 0.12d);
                int max = (int) (screenHeight * 0.42d);

                int heightRange = MathUtils.clamp(newHeight, min, max);
                View cardImage2 = activity.cardImage;
                Checks.checkNotNull(cardImage2);
                ViewGroup.LayoutParams params = cardImage2.getLayoutParams();
                params.height = heightRange;
                cardImage2.setLayoutParams(params);
                break;

            // ACTION_UP stores the height as a fraction of screen height, so it scales on displays
            // of another size.
            case 1:
                MemoRepository memoRepository = MemoRepository.INSTANCE;
                SharedPreferences.Editor editor = MemoRepository.getPrefs(activity).edit();
                View cardImage3 = activity.cardImage;
                Checks.checkNotNull(cardImage3);
                editor.putFloat("memo_card_h", cardImage3.getLayoutParams().height / (float) dragHandle.getResources().getDisplayMetrics().heightPixels).apply();
                break;
        }
        // Every event is consumed, so this view keeps receiving the MOVE and UP events that follow
        // a DOWN.
        return true;
    }
}
