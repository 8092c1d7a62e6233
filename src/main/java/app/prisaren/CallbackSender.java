package app.prisaren;

import kr.dortarel.app.callback.CallbackSendActivity;

import org.json.JSONObject;

public final class CallbackSender implements kotlin.jvm.functions.Function2 {
    public final CallbackSendActivity activity;
    public final String number;
    public final boolean missed;

    public CallbackSender(CallbackSendActivity activity, String number, boolean missed) {
        this.activity = activity;
        this.number = number;
        this.missed = missed;
    }

    @Override
    public final Object invoke(Object templateArg, Object bodyArg) {
        JSONObject template = (JSONObject) templateArg;
        String body = (String) bodyArg;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(template, "t");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(body, "body");
        // optInt gives 0 when "id" is absent.
        int optInt = template.optInt("id");
        // The type is "missed" for missed calls and "call" otherwise.
        String type = this.missed ? "missed" : "call";
        // The image is sent only when "mms" is true. Otherwise an empty string is passed.
        String optString = template.optBoolean("mms") ? template.optString("image") : "";
        kotlin.jvm.internal.Intrinsics.checkNotNull(optString);
        this.activity.sendFromIntent(this.number, optInt, body, type, optString);
        return kotlin.Unit.INSTANCE;
    }
}
