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
    public final Object invoke(Object object, Object object2) {
        JSONObject jSONObject = (JSONObject) object;
        String str = (String) object2;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jSONObject, "t");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "body");
        // optInt gives 0 when "id" is absent.
        int optInt = jSONObject.optInt("id");
        // The type is "missed" for missed calls and "call" otherwise.
        String type = this.missed ? "missed" : "call";
        // The image is sent only when "mms" is true. Otherwise an empty string is passed.
        String optString = jSONObject.optBoolean("mms") ? jSONObject.optString("image") : "";
        kotlin.jvm.internal.Intrinsics.checkNotNull(optString);
        this.activity.sendFromIntent(this.number, optInt, str, type, optString);
        return kotlin.Unit.INSTANCE;
    }
}
