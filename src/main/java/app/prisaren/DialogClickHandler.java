package app.prisaren;

import android.app.AlertDialog;
import android.view.View;

import kr.dortarel.app.callback.PsmsActivity;

import util.MemoUtils;

public final class DialogClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ((ActivityActionTask) this.target).invoke();
                break;
            }
            case 1: {
                ((ActivityActionTask) this.target).invoke();
                break;
            }
            default: {
                PsmsActivity activity = (PsmsActivity) this.target;
                activity.getClass();
                // Sending starts directly only when both checks pass. Otherwise the user is asked
                // first.
                if (MemoUtils.isEnabled(activity) && MemoUtils.hasSendPermission(activity)) {
                    activity.startSending(false);
                    break;
                }
                // Only the positive button continues, through ActivityDialogListener kind 1.
                // Cancel just closes the dialog.
                new AlertDialog.Builder(activity).setTitle("PC 문자 발송을 켤까요?").setMessage("PC 모아노트에서 보낸 문자를 이 휴대폰 문자로 자동으로 보내요. " +
                        "이 기능을 쓰려면 '문자 보내기' 권한이 필요해요. (문자함을 읽는 권한은 쓰지 않아요)").setPositiveButton("동의하고 켜기", new MemoMenuListener(activity, 1)).setNegativeButton("취소", null).show();
                break;
            }
        }
    }
}
