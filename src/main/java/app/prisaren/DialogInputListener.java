package app.prisaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;

import kr.dortarel.app.callback.CardActivity;
import kr.dortarel.app.callback.MemoShareActivity;

/**
 * Dialog button handler chosen by kind. Kind 0 takes a typed card number, kind 1 picks a number
 * from a list, and other kinds take a typed number for a shared memo.
 */
public final class DialogInputListener implements DialogInterface.OnClickListener {
    // Selects which dialog button behaviour this listener performs.
    public final int kind;
    public final Object input;
    public final Activity activity;
    public final Serializable data;

    public DialogInputListener(Object input, Activity activity, Serializable data, int kind) {
        this.kind = kind;
        this.input = input;
        this.activity = activity;
        this.data = data;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any throwable, checked ones included, is rethrown unchanged rather than wrapped.
        try {
            Serializable data = this.data;
            Activity activity = this.activity;
            Object input = this.input;
            switch (this.kind) {
                case 0: {
                    String text = ((EditText) input).getText().toString();
                    StringBuilder digits = new StringBuilder();
                    int length = text.length();
                    // Keeps only digit characters, so "010-1234-5678" becomes "01012345678".
                    // Character.isDigit also accepts non-ASCII digits.
                    for (int index = 0; index < length; index++) {
                        char charAt = text.charAt(index);
                        if (Character.isDigit(charAt)) {
                            digits.append(charAt);
                        }
                    }
                    String number = digits.toString();
                    CardActivity cardActivity = (CardActivity) activity;
                    // Fewer than 9 digits is rejected; "123-4567", for example, gives 7. The card
                    // is then skipped rather than asked again.
                    if (number.length() >= 9) {
                        // The kept image bytes are sent again, now with the typed number.
                        cardActivity.recognizeCard(null, number, (byte[]) data);
                    } else {
                        Toast.makeText(cardActivity, "번호를 확인해주세요", Toast.LENGTH_SHORT).show();
                        cardActivity.processNextUri();
                    }
                    return;
                }
                case 1: {
                    ArrayList list = (ArrayList) input;
                    // which is the tapped item's position. An empty entry means no number is
                    // known, so one is asked for.
                    Object selected = list.get(which);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(selected, "get(...)");
                    int length = ((CharSequence) selected).length();
                    MemoShareActivity memoShareActivity = (MemoShareActivity) activity;
                    String text = (String) data;
                    if (length == 0) {
                        memoShareActivity.getClass();
                        EditText editText = new EditText(memoShareActivity);
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        editText.setHint("010-0000-0000");
                        // Save goes to kind 2 of this listener. Close and cancel are handled by
                        // the share activity's own listeners.
                        new AlertDialog.Builder(memoShareActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert).setTitle("고객 전화번호").setView(editText).setPositiveButton("저장", new DialogInputListener(editText, memoShareActivity, text, 2)).setNegativeButton("닫기", new MemoShareClickListener(memoShareActivity, 1)).setOnCancelListener(new ActivityCancelListener(memoShareActivity, 1)).show();
                    } else {
                        Object number = list.get(which);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(number, "get(...)");
                        memoShareActivity.saveMemo((String) number, text);
                    }
                    return;
                }
                default: {
                    String normalizePhoneNumber = MemoRepository.normalizePhoneNumber(((EditText) input).getText().toString());
                    MemoShareActivity memoShareActivity = (MemoShareActivity) activity;
                    // Same 9-digit minimum as kind 0, but a rejected number closes the share
                    // activity instead of continuing.
                    if (normalizePhoneNumber.length() >= 9) {
                        memoShareActivity.saveMemo(normalizePhoneNumber, (String) data);
                    } else {
                        Toast.makeText(memoShareActivity, "번호를 확인해주세요", Toast.LENGTH_SHORT).show();
                        memoShareActivity.finish();
                    }
                    return;
                }
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, and the cast is erased, so a checked
     * throwable leaves undeclared. The method never returns; the return type only lets callers
     * write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
