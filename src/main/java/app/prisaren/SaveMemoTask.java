package app.prisaren;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Action 0 runs off the main thread and posts the memo. It then hands the result to an action 1
 * task on mainHandler, which updates the UI.
 */
public final class SaveMemoTask implements Runnable {
    public final int action;
    public final Context context;
    public final String num;
    public final String text;
    public final boolean refresh;
    public final Object payload;

    /**
     * Here text holds rawNum and payload holds the memo text. The fields mean different things per
     * action.
     */
    public SaveMemoTask(Context context, String num, String rawNum, String text, boolean dismissAfter) {
        this.action = 0;
        this.context = context;
        this.num = num;
        this.text = rawNum;
        this.payload = text;
        this.refresh = dismissAfter;
    }

    public SaveMemoTask(JSONObject saved, Context context, String num, String memoText, boolean dismissAfter) {
        this.action = 1;
        this.payload = saved;
        this.context = context;
        this.num = num;
        this.text = memoText;
        this.refresh = dismissAfter;
    }

    @Override
    public final void run() {
        String rawNum = this.text;
        Object payload = this.payload;
        switch (this.action) {
            case 0: {
                String memo = (String) payload;
                // The number sent is the masked raw number, not callKey.
                String masked = MemoRepository.maskNumber(rawNum);
                Context ctx = this.context;
                String num = this.num;
                JSONObject response = MemoRepository.postMemo(ctx, num, masked, null, memo, "note");
                PrisaRenOverlay.mainHandler.post(new SaveMemoTask(response, ctx, num, memo, this.refresh));
                return;
            }
            default: {
                JSONObject saved = (JSONObject) payload;
                Context ctx = this.context;
                String num = this.num;
                String rawText = this.text;
                // On failure the memo text goes back into the input, which was cleared before
                // saving. This happens only if the same call is still shown and the text is not
                // empty.
                if (saved == null) {
                    Toast.makeText(ctx, "저장하지 못했어요. 인터넷을 확인해주세요", Toast.LENGTH_SHORT).show();
                    if (PrisaRenOverlay.callKey.equals(num) && rawText.length() > 0) {
                        TextView et = PrisaRenOverlay.memoInput;
                        if (et != null) {
                            et.setText(rawText);
                        }
                    }
                } else {
                    if (PrisaRenOverlay.callKey.equals(num)) {
                        PrisaRenOverlay.memoData = saved;
                        PrisaRenOverlay.refreshOverlay(ctx);
                    }
                    Toast.makeText(ctx, "📒 저장했어요", Toast.LENGTH_SHORT).show();
                }
                // refresh closes the overlay whether or not the save worked.
                if (this.refresh) {
                    PrisaRenOverlay.dismissOverlay(ctx);
                }
                return;
            }
        }
    }
}
