package app.prisaren;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Button handler for CardActivity dialogs. Kind 0 starts the camera, kind 1 opens the gallery
 * picker, and any other kind calls processNextUri.
 */
public final class CardDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog button behaviour this listener performs.
    public final int kind;
    public final kr.dortarel.app.callback.CardActivity activity;

    public CardDialogClickListener(kr.dortarel.app.callback.CardActivity cardActivity, int kind) {
        this.kind = kind;
        this.activity = cardActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        kr.dortarel.app.callback.CardActivity cardActivity = this.activity;
        switch (this.kind) {
            case 0:
                cardActivity.useCamera = true;
                app.card.CardImageUtils.launchCameraCapture(cardActivity, cardActivity.cameraRequestCode);
                return;
            case 1:
                int requestCode = cardActivity.galleryRequestCode;
                // ALLOW_MULTIPLE lets several card photos be picked at once. OPENABLE limits the
                // choice to content that can be opened as a stream.
                Intent putExtra = new Intent("android.intent.action.GET_CONTENT").setType("image/*").addCategory("android.intent.category.OPENABLE").putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                try {
                    cardActivity.startActivityForResult(Intent.createChooser(putExtra, "\uD83D\uDCC7 명함 사진 고르기 (여러 장 가능)"), requestCode);
                    return;
                } catch (Exception unused) {
                    cardActivity.finish();
                    return;
                }
            // Kind 2 is passed for the skip button of the number prompt built in MemoTask4.
            default:
                cardActivity.processNextUri();
                return;
        }
    }
}
