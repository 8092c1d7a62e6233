/*
 * Click handler for the memo screen's name controls. Kinds 0 and 1 both toggle the name row. Any
 * other kind saves the name: it trims the input, hides the row, sets the title, and starts
 * MemoTask2 kind 0 on a new thread, which posts the name as the memo text.
 */
package app.prisaren;

import android.content.Context;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kr.dortarel.app.callback.MemoActivity;

public final class MemoViewClick implements View.OnClickListener {
    public final int kind;
    public final MemoActivity activity;

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            if (this.kind == 1) {
                this.activity.toggleNameRow();
                return;
            }

            // Each null check raises the uninitialized-property error under the names nameEt,
            // nameRow and titleTv. The throw null that follows never runs.
            if (this.activity.nameInput == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nameEt");
                throw null;
            }
            String name = StringsKt.trim(this.activity.nameInput.getText().toString()).toString();
            if (this.activity.nameRow == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nameRow");
                throw null;
            }
            // GONE hides the name row once the name has been taken.
            this.activity.nameRow.setVisibility(View.GONE);
            if (this.activity.titleView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("titleTv");
                throw null;
            }
            // Example: the input "  abc  " is trimmed to "abc" and gives the title "📒 abc". Blank
            // input gives the placeholder "이름 없음" in the title, while the empty string is still
            // what gets posted.
            this.activity.titleView.setText("📒 " + ((name.length() > 0) ? name : "이름 없음"));
            Context appContext = this.activity.getApplicationContext();
            new Thread(new MemoTask2(appContext, this.activity, name, 0)).start();
            return;
        } else {
            this.activity.toggleNameRow();
        }
    }

    public MemoViewClick(MemoActivity memoActivity, int kind) {
        this.kind = kind;
        this.activity = memoActivity;
    }
}
