package app.prisaren;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public final class RemoveRowClickListener implements View.OnClickListener {
    public final LinearLayout container;
    public final LinearLayout row;
    public final Context context;

    public RemoveRowClickListener(LinearLayout container, LinearLayout row, Context appCtx) {
        this.container = container;
        this.row = row;
        this.context = appCtx;
    }

    /**
     * Removes the prompt row and clears promptCard. If the body is hidden or absent, nothing is
     * left to show, so the overlay closes.
     */
    @Override
    public final void onClick(View view) {
        container.removeView(row);
        PrisaRenOverlay.promptCard = null;
        View masterContainer = PrisaRenOverlay.bodyLayout;
        boolean isBodyHidden = masterContainer == null || masterContainer.getVisibility() != View.VISIBLE;
        if (isBodyHidden) {
            PrisaRenOverlay.dismissOverlay(context);
        }
    }
}
