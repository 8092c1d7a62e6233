package util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import app.prisaren.MemoRepository;

import kr.dortarel.app.callback.PsmsService;

/** PC text sending: the psms_on setting, the SEND_SMS permission and the start of PsmsService. */
public final class MemoUtils {
    public static boolean isEnabled(Context c) {
        return MemoRepository.getPrefs(c).getBoolean("psms_on", false);
    }

    public static boolean hasSendPermission(Context c) {
        return c.checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A "psms" push starts PsmsService while sending is on. The permission is not checked here:
     * the service reports each message it cannot send. A repeated start only refreshes its
     * notification.
     */
    public static void handlePsmsMessage(Context c) {
        if (!isEnabled(c)) return;
        Intent i = new Intent(c, PsmsService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                c.startForegroundService(i);
            } else {
                c.startService(i);
            }
        } catch (Exception e) {
            MemoRepository.appendDiagLog(c, "\ud83d\udce4 PC \ubb38\uc790 \ubc1c\uc1a1 \uc2dc\uc791 \ubabb \ud568 (" + e.getClass().getSimpleName() + ")");
        }
    }
}
