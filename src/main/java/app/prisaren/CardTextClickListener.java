package app.prisaren;

import android.view.View;

import java.util.List;

import org.json.JSONObject;

public final class CardTextClickListener implements View.OnClickListener {
    public final o2.p_2 callback;
    public final Object cards;
    public final p2.n_2 selection;
    public final boolean missed;

    public CardTextClickListener(o2.p_2 callback, List cards, p2.n_2 selection, boolean missed) {
        this.callback = callback;
        this.cards = cards;
        this.selection = selection;
        this.missed = missed;
    }

    @Override
    public final void onClick(View view) {
        // The card is looked up at click time, so later changes to selection.e are followed. An
        // out-of-range index throws.
        Object obj = ((List) this.cards).get(this.selection.e);
        // Missed calls use "text_missed". optString gives "" when the key is absent.
        String text = ((JSONObject) ((List) this.cards).get(this.selection.e)).optString(this.missed ? "text_missed" : "text");
        String cardBody = text;
        p2.g_2.d(cardBody, "buildCard$body(...)");
        this.callback.h(obj, cardBody);
    }
}
