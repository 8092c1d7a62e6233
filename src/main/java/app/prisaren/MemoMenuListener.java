/*
 * Handles a click on a dialog item for one of two screens, picked by mode. In mode 0 it serves
 * MemoActivity's card menu: item 0 enlarges the card image, item 1 starts picking a card, and any
 * other index starts a CardRequest on a new thread. Any other mode treats the activity as
 * PsmsActivity and starts sending if the send permission is held, otherwise it requests that
 * permission.
 */
package app.prisaren;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import app.card.CardImageUtils;

import kr.dortarel.app.callback.MemoActivity;
import kr.dortarel.app.callback.PsmsActivity;

import util.MemoUtils;

public final class MemoMenuListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public MemoMenuListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int index) {
        switch (this.mode) {
            case 0:
                MemoActivity memoActivity = (MemoActivity) this.activity;
                // Index order follows the item array that MemoTask gives to the dialog.
                if (index != 0) {
                    if (index != 1) {
                        Context applicationContext = memoActivity.getApplicationContext();
                        new Thread(new CardRequest(applicationContext, memoActivity, 1)).start();
                    } else {
                        CardImageUtils.pickCard(memoActivity);
                    }
                } else {
                    // Enlarge the card to 40% of the screen height.
                    MemoRepository.getPrefs(memoActivity).edit().putFloat("memo_card_h", 0.4F).apply();
                    View cardView = memoActivity.cardImage;
                    if (cardView != null) {
                        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                        if (layoutParams != null) {
                            float height = memoActivity.getResources().getDisplayMetrics().heightPixels;
                            // The height is read back from prefs, not taken from the 0.4 just
                            // written, with 0.3 as the fallback. On a screen 2000 pixels tall, 0.4
                            // gives 800.
                            layoutParams.height = (int) (MemoRepository.getPrefs(memoActivity).getFloat("memo_card_h", 0.3F) * height);
                        }
                        cardView.setLayoutParams(layoutParams);
                    }
                    // render() runs whether or not a card view exists.
                    memoActivity.render();
                }
                break;
            default:
                PsmsActivity psmsActivity = (PsmsActivity) this.activity;
                if (MemoUtils.hasSendPermission(psmsActivity)) {
                    psmsActivity.startSending(true);
                } else {
                    // 7821 is the request code the activity's permission-result callback receives.
                    psmsActivity.requestPermissions(new String[]{"android.permission.SEND_SMS"}, 7821);
                }
                break;
        }
    }
}
