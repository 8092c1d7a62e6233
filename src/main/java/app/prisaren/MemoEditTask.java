/*
 * Implements inline editing of a memo history entry in two modes, fixed by the constructor used.
 * Mode 0, built with the entry's TextView, swaps that view in histBox for an editor: an EditText
 * prefilled with the text, plus cancel and save buttons. The save button carries a mode 1 task for
 * the same position, wired to the new EditText. Mode 1 trims the edited text and either rejects
 * empty input with a toast or starts a MemoUpdateTask on a new thread.
 */
package app.prisaren;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.functions.Function0;

import kr.dortarel.app.callback.MemoActivity;

import kotlin.Unit;

import kotlin.text.StringsKt;

public final class MemoEditTask implements Function0 {
    /**
     * 0 builds the editor and 1 saves; each constructor sets one value.
     */
    public final int mode;
    /**
     * In mode 0 this is the history entry being replaced; in mode 1 it is the EditText, which
     * invoke casts back.
     */
    public final TextView textView;
    public final MemoActivity activity;
    public final int position;

    public MemoEditTask(EditText editText, MemoActivity memoActivity, int position) {
        this.mode = 1;
        this.textView = editText;
        this.activity = memoActivity;
        this.position = position;
    }

    public MemoEditTask(MemoActivity memoActivity, int position, TextView textView) {
        this.mode = 0;
        this.activity = memoActivity;
        this.position = position;
        this.textView = textView;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        TextView textView = this.textView;
        switch (this.mode) {
            case 0: {
                // Replace the history entry in place with an inline editor.
                MemoActivity memoActivity = this.activity;
                ViewGroup histBox = memoActivity.histBox;
                // indexOfChild returns -1 when the entry is no longer a child of histBox, and then
                // nothing changes.
                int index = histBox.indexOfChild(textView);
                if (index >= 0) {
                    LinearLayout editor = new LinearLayout(memoActivity);
                    editor.setOrientation(LinearLayout.VERTICAL);
                    EditText editText = new EditText(memoActivity);
                    editText.setText(textView.getText());
                    editText.setMinLines(3);
                    editText.setMaxLines(10);
                    editText.setGravity(Gravity.START | Gravity.TOP);
                    // The multi-line flag lets the field wrap and accept newlines within the 3 to
                    // 10 line bounds set above.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5F);
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(Color.WHITE);
                    background.setCornerRadius(memoActivity.dp(12.0F));
                    background.setStroke(memoActivity.dp(1.5F), memoActivity.accentColor);
                    editText.setBackground(background);
                    editText.setPadding(memoActivity.dp(12.0F), memoActivity.dp(9.0F), memoActivity.dp(12.0F),
                            memoActivity.dp(9.0F));
                    LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    editParams.topMargin = memoActivity.dp(4.0F);
                    editor.addView(editText, editParams);
                    LinearLayout buttons = new LinearLayout(memoActivity);
                    buttons.setOrientation(LinearLayout.HORIZONTAL);
                    buttons.setGravity(Gravity.END);
                    // Cancel hands off to MemoTask mode 2, which calls render(); the EditText text
                    // is never read on this path.
                    buttons.addView(memoActivity.makeButton("취소", new MemoTask(memoActivity, 2)));
                    TextView saveButton = memoActivity.makeButton("💾 저장",
                            new MemoEditTask(editText, memoActivity, this.position));
                    LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    saveParams.leftMargin = memoActivity.dp(6.0F);
                    buttons.addView(saveButton, saveParams);
                    LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonsParams.topMargin = memoActivity.dp(6.0F);
                    editor.addView(buttons, buttonsParams);
                    // Removing and then inserting at the same index puts the editor exactly where
                    // the entry was.
                    memoActivity.histBox.removeViewAt(index);
                    memoActivity.histBox.addView(editor, index);
                    editText.requestFocus();
                    // Puts the cursor after the existing text so typing continues from its end.
                    editText.setSelection(editText.getText().length());
                }
                return unit;
            }
            default:
                MemoActivity memoActivity = this.activity;
                // Only leading and trailing whitespace is removed, so input made only of spaces
                // becomes empty and is rejected below.
                String strTrim = StringsKt.trim(((EditText) textView).getText().toString()).toString();
                if (strTrim.length() == 0) {
                    Toast.makeText(memoActivity, "내용을 적어주세요 (지우려면 🗑 삭제)", Toast.LENGTH_SHORT).show();
                } else {
                    Context applicationContext = memoActivity.getApplicationContext();
                    // The update runs on a fresh thread, so invoke returns at once; it gets the
                    // application context, the activity, the position, the trimmed text and mode
                    // 0.
                    new Thread(new MemoUpdateTask(applicationContext, memoActivity, this.position, strTrim, 0)).start();
                }
                return unit;
        }
    }
}
