package app.prisaren;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ReplyClickListener implements View.OnClickListener {
    public final int kind;

    public final kotlin.jvm.internal.Ref.IntRef selection;
    public final int index;
    public final ArrayList items;
    public final TextView selectedView;
    public final TextView bodyView;
    public final Object labels;
    public final Context context;
    public final boolean flag;

    /**
     * labels is typed List, but kinds other than 0 cast it to ArrayList. Any other List type fails
     * on click.
     */
    public ReplyClickListener(kotlin.jvm.internal.Ref.IntRef selection, int index, ArrayList items, TextView selectedView, TextView bodyView, List labels, Context context, boolean flag, int kind) {
        this.kind = kind;
        this.selection = selection;
        this.index = index;
        this.items = items;
        this.selectedView = selectedView;
        this.bodyView = bodyView;
        this.labels = labels;
        this.context = context;
        this.flag = flag;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                kotlin.jvm.internal.Ref.IntRef selection = this.selection;
                int index = this.index;
                // The index is stored before redrawing so the highlight reflects the new choice.
                selection.element = index;
                CallbackOverlay.highlightSelected(this.items, this.selectedView, selection, this.bodyView, (List) this.labels, this.context, this.flag);
                break;
            }
            default: {
                kotlin.jvm.internal.Ref.IntRef selection = this.selection;
                int index = this.index;
                selection.element = index;
                PrisaRenOverlay.updateChipSelection(this.items, this.selectedView, selection, this.bodyView
                        , (ArrayList) this.labels, this.context, this.flag);
                break;
            }
        }
    }
}
