package app.prisaren;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref.IntRef;
import kr.dortarel.app.callback.CallbackSendActivity;

import org.json.JSONObject;

public final class SendCallbackClickListener implements View.OnClickListener {
    public final ArrayList items;
    public final IntRef state;
    public final Context context;
    public final String num;
    public final boolean missed;

    public SendCallbackClickListener(ArrayList items, IntRef state, Context context, TextView dropdownBtn, String num, boolean missed) {
        this.items = items;
        this.state = state;
        this.context = context;
        this.num = num;
        this.missed = missed;
    }

    @Override
    public final void onClick(View view) {
        // state.value must be a valid index into items, and each entry must be a JSONObject.
        JSONObject sel = (JSONObject) this.items.get(this.state.element);
        // Any typed memo is submitted before leaving the overlay.
        PrisaRenOverlay.submitNewMemo(this.context);
        // NEW_TASK is required to start an activity from a non-Activity context. Missed calls use
        // the "text_missed" template.
        Intent sendIntent = (new Intent(this.context, CallbackSendActivity.class))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("num", this.num)
                .putExtra("tpl_id", sel.optInt("id"))
                .putExtra("text", missed ? sel.optString("text_missed") : sel.optString("text"))
                .putExtra("kind", missed ? "missed" : "call");
        // The image extra is added only for mms templates.
        if (sel.optBoolean("mms")) {
            sendIntent.putExtra("image", sel.optString("image"));
        }
        try {
            this.context.startActivity(sendIntent);
        } catch (Throwable ignored) {
        }
        // The overlay closes even when the launch failed.
        PrisaRenOverlay.dismissOverlay(this.context);
    }
}
