package app.prisaren;

import android.content.Intent;
import android.net.Uri;

import kr.dortarel.app.callback.CallbackSendActivity;

public final class ActivityActionTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final CallbackSendActivity activity;

    public ActivityActionTask(CallbackSendActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        CallbackSendActivity activity = this.activity;
        // Kind 0 finishes and kind 1 shows the list. Other kinds open the overlay-permission
        // settings for this package. The method always returns unit.
        switch (kind) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                activity.showMessageList();
                break;
            }

            default: {
                // Set before launching settings so a later return can reload. It is cleared again
                // if the launch throws.
                activity.pendingReload = true;
                try {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                } catch (Exception unused) {
                    activity.pendingReload = false;
                    // If no settings screen can be opened, the list is shown right away.
                    activity.showMessageList();
                }
            }
        }
        return unit;
    }
}
