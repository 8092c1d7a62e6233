package app.prisaren;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import kr.dortarel.app.callback.CallbackSendActivity;

import org.json.JSONObject;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.Unit;

/**
 * Receives the chosen template and message body, starts CallbackSendActivity and then closes the
 * overlay.
 */
public final class CallbackLauncher implements Function2 {

    public final Context context;

    public final WindowManager windowManager;

    public final ObjectRef rootRef;

    public final String number;

    public final boolean missed;

    public CallbackLauncher(Context context, WindowManager windowManager, ObjectRef rootRef, String number, boolean missed) {
        this.context = context;
        this.windowManager = windowManager;
        this.rootRef = rootRef;
        this.number = number;
        this.missed = missed;
    }

    @Override
    public final Object invoke(Object templateArg, Object bodyArg) {
        JSONObject template = (JSONObject) templateArg;
        String body = (String) bodyArg;
        Intent intent = new Intent(this.context, CallbackSendActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a context that is not
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("num", this.number);
        // optInt yields 0 when the template has no id.
        intent.putExtra("tpl_id", template.optInt("id"));
        intent.putExtra("text", body);
        intent.putExtra("kind", this.missed ? "missed" : "call");
        // optBoolean is false when "mms" is absent, so the image is sent only for MMS templates.
        if (template.optBoolean("mms")) {
            intent.putExtra("image", template.optString("image"));
        }
        // A failed start is caught and ignored, and the overlay is still dismissed afterwards.
        try {
            this.context.startActivity(intent);
        } catch (Throwable ignored) {
        }
        CallbackOverlay.dismiss(this.windowManager, (View) this.rootRef.element, true);
        return Unit.INSTANCE;
    }
}
