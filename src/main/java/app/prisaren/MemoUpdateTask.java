package app.prisaren;

import android.content.Context;

import app.card.CardImageUtils;

import kr.dortarel.app.callback.MemoActivity;

import org.json.JSONObject;

/**
 * Changes one history entry of the shown memo on the server: a text replaces entry position, a
 * null text deletes it. The reply, the whole memo record or null, goes to MemoTask4 kind 1.
 */
public final class MemoUpdateTask implements Runnable {
    public final int kind;
    public final Context context;
    public final MemoActivity activity;
    public final int position;
    public final String text;

    public MemoUpdateTask(Context context, MemoActivity activity, int position, String text, int kind) {
        this.kind = kind;
        this.context = context;
        this.activity = activity;
        this.position = position;
        this.text = text;
    }

    @Override
    public final void run() {
        Context c = this.context;
        String key = this.activity.number;
        JSONObject result = null;
        String token = MemoRepository.getPrefs(c).getString("token", null);
        if (token != null) {
            try {
                // Without a body the server deletes entry idx; org.json leaves a null text out.
                JSONObject payload = new JSONObject().put("token", token).put("hash", key).put("idx", this.position).put("body", this.text);
                String body = CardImageUtils.readBody(CardImageUtils.postJson(c, "/v1/memo/edit", payload, 9000));
                JSONObject j = new JSONObject(body);
                if (j.optBoolean("ok")) {
                    MemoRepository.getPrefs(c).edit().putString("memo_" + key, body).apply();
                    result = j;
                }
            } catch (Exception ignored) {
            }
        }
        this.activity.runOnUiThread(new MemoTask4(result, c, this.activity, this.text));
    }
}
