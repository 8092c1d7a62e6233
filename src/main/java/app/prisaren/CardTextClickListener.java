package app.prisaren;

import android.view.View;

import java.util.List;

import org.json.JSONObject;

public final class CardTextClickListener implements View.OnClickListener {
    public final kotlin.jvm.functions.Function2 callback;
    public final Object cards;
    public final kotlin.jvm.internal.Ref.IntRef selection;
    public final boolean missed;

    public CardTextClickListener(kotlin.jvm.functions.Function2 callback, List cards, kotlin.jvm.internal.Ref.IntRef selection, boolean missed) {
        this.callback = callback;
        this.cards = cards;
        this.selection = selection;
        this.missed = missed;
    }

    @Override
    public final void onClick(View view) {
        // The card is looked up at click time, so later changes to selection.e are followed. An
        // out-of-range index throws.
        Object template = ((List) this.cards).get(this.selection.element);
        // Missed calls use "text_missed". optString gives "" when the key is absent.
        String text = ((JSONObject) ((List) this.cards).get(this.selection.element)).optString(this.missed ? "text_missed" : "text");
        String cardBody = text;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cardBody, "buildCard$body(...)");
        this.callback.invoke(template, cardBody);
    }
}
