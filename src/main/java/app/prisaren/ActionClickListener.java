package app.prisaren;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.text.StringsKt;
import app.ui.RefreshTask;

import org.json.JSONObject;

/**
 * action picks the behaviour: 0 applies the typed name, 1 submits and closes, 2 saves a typed
 * memo, 3 toggles name editing or retries the load. Any other value collapses the overlay.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Context context;

    public ActionClickListener(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public final void onClick(View it) {
        final Context ctx = this.context;
        switch (this.action) {
            case 0: {
                final String num = PrisaRenOverlay.callKey;
                final String rawNum = PrisaRenOverlay.phoneNumber;
                // An empty callKey means no call is shown, so the click does nothing.
                if (num.length() != 0) {
                    EditText editText = PrisaRenOverlay.nameInput;
                    Editable text;
                    String stringText;
                    String name;
                    // Any missing view or text falls back to an empty name.
                    if (editText == null || (text = editText.getText()) == null || (stringText = text.toString()) == null
                            || (name = StringsKt.trim(stringText).toString()) == null) {
                        name = "";
                    }
                    View nameRow = PrisaRenOverlay.nameRow;
                    if (nameRow != null) {
                        nameRow.setVisibility(View.GONE);
                    }
                    PrisaRenOverlay.setKeyboardFocus(ctx, false);
                    TextView textView = PrisaRenOverlay.titleView;
                    if (textView != null) {
                        // The title changes at once, before the background work ends. An empty
                        // name shows a placeholder.
                        textView.setText("📒 ".concat(name.length() > 0 ? name : "이름 없음"));
                    }
                    new Thread(new MemoFetchTask(1, ctx, num, rawNum, name)).start();
                }
                return;
            }
            case 1: {
                PrisaRenOverlay.submitNewMemo(ctx);
                TextView tv = PrisaRenOverlay.memoInput;
                if (tv != null) {
                    tv.setText("");
                }
                PrisaRenOverlay.setKeyboardFocus(ctx, false);
                // Without a prompt card nothing else remains, so the overlay closes. Otherwise
                // only the body is hidden and the card stays.
                if (PrisaRenOverlay.promptCard == null) {
                    PrisaRenOverlay.dismissOverlay(ctx);
                    return;
                }
                View bodyView = PrisaRenOverlay.bodyLayout;
                if (bodyView != null) {
                    bodyView.setVisibility(View.GONE);
                }
                return;
            }
            case 2: {
                final String num = PrisaRenOverlay.callKey;
                final String rawNum = PrisaRenOverlay.phoneNumber;
                if (num.length() != 0) {
                    EditText editText = PrisaRenOverlay.memoInput;
                    Editable text;
                    String stringText;
                    String memo;
                    if (editText == null || (text = editText.getText()) == null || (stringText = text.toString()) == null
                            || (memo = StringsKt.trim(stringText).toString()) == null) {
                        memo = "";
                    }
                    boolean dismissAfter = false;
                    // Blank input only hides the keyboard and saves nothing.
                    if (memo.length() == 0) {
                        PrisaRenOverlay.setKeyboardFocus(ctx, false);
                    } else {
                        TextView textView = PrisaRenOverlay.memoInput;
                        if (textView != null) {
                            // The input is cleared before saving. SaveMemoTask puts the text back
                            // if the save fails.
                            textView.setText("");
                        }
                        PrisaRenOverlay.setKeyboardFocus(ctx, false);
                        new Thread(new SaveMemoTask(ctx, num, rawNum, memo, dismissAfter)).start();
                    }
                }
                return;
            }
            case 3: {
                JSONObject memoData = PrisaRenOverlay.memoData;
                String savedName = "";
                // With loaded data the name row toggles. With no data or an "_err" result the
                // click reloads instead.
                if (memoData != null && !memoData.has("_err")) {
                    View shownRow = PrisaRenOverlay.nameRow;
                    boolean visible = false;
                    if (shownRow != null && shownRow.getVisibility() == View.VISIBLE) {
                        visible = true;
                    }
                    View nameRow = PrisaRenOverlay.nameRow;
                    if (nameRow != null) {
                        nameRow.setVisibility(visible ? View.GONE : View.VISIBLE);
                    }
                    if (!visible) {
                        TextView nameInput = PrisaRenOverlay.nameInput;
                        if (nameInput != null) {
                            JSONObject memo = PrisaRenOverlay.memoData;
                            if (memo != null) {
                                // Prefills the saved name, or an empty string when there is none.
                                String optString = memo.optString("name", "");
                                if (optString != null) {
                                    savedName = optString;
                                }
                            }
                            nameInput.setText(savedName);
                        }
                        PrisaRenOverlay.setKeyboardFocus(ctx, true);
                        // RefreshTask runs 150 ms later, after focus has been requested.
                        PrisaRenOverlay.mainHandler.postDelayed(new RefreshTask(ctx, 5), 150L);
                        return;
                    }
                    PrisaRenOverlay.setKeyboardFocus(ctx, false);
                    return;
                }
                TextView titleView = PrisaRenOverlay.titleView;
                if (titleView != null) {
                    titleView.setText("📒 불러오는 중…");
                }
                PrisaRenOverlay.runInBackground(ctx, PrisaRenOverlay.phoneNumber, PrisaRenOverlay.callKey, false);
                return;
            }
            default:
                PrisaRenOverlay.setCollapsed(ctx, true);
        }
    }
}
