package app.prisaren;

import android.content.Context;

import app.card.CardImageUtils;

import java.io.File;

import kr.dortarel.app.callback.MemoActivity;

import org.json.JSONObject;

/**
 * Server work of the memo screen, on a worker thread. Kind 0 loads the memo record, any other
 * kind deletes the business card; the result goes back to the activity's UI thread.
 */
public final class CardRequest implements Runnable {
    public final int kind;
    public final Context context;
    public final MemoActivity activity;

    public CardRequest(Context context, MemoActivity activity, int kind) {
        this.kind = kind;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Context c = this.context;
        MemoActivity act = this.activity;
        String key = act.number;
        if (this.kind == 0) {
            // The ring-time lookup already counted the call, so this one is not a call lookup.
            JSONObject memo = MemoRepository.fetchMemo(c, key, MemoRepository.maskNumber(act.phoneNumber), act.phoneNumber, false);
            act.runOnUiThread(new MemoUiUpdate(act, memo));
            return;
        }
        JSONObject result = null;
        String token = MemoRepository.getPrefs(c).getString("token", null);
        if (token != null) {
            try {
                JSONObject payload = new JSONObject().put("token", token).put("hash", key);
                String body = CardImageUtils.readBody(CardImageUtils.postJson(c, "/v1/card/del", payload, 9000));
                JSONObject j = new JSONObject(body);
                if (j.optBoolean("ok")) {
                    File card = CardImageUtils.findCard(c, key);
                    if (card != null) {
                        card.delete();
                    }
                    MemoRepository.getPrefs(c).edit().putString("memo_" + key, body).remove("card_url_" + key).apply();
                    result = j;
                }
            } catch (Exception ignored) {
            }
        }
        // On failure (null) the screen stays as it is; on success render finds no card file.
        act.runOnUiThread(new MemoUiUpdate(result, act));
    }
}
