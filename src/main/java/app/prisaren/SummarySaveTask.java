package app.prisaren;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import java.lang.ref.Reference;

import kr.dortarel.app.callback.MemoActivity;

import org.json.JSONObject;

public final class SummarySaveTask implements Runnable {
    public final Context context;
    public final String key;
    public final String number;
    public final String summary;
    public final SharedPreferences prefs;
    public final StatusBarNotification notification;

    public SummarySaveTask(Context context, String key, String number, String summary, SharedPreferences prefs, StatusBarNotification notification) {
        this.context = context;
        this.key = key;
        this.number = number;
        this.summary = summary;
        this.prefs = prefs;
        this.notification = notification;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String key = this.key;
        // Only the masked number is sent as the memo title.
        String maskedTitle = MemoRepository.maskNumber(this.number);
        // The body is passed through W with a limit of 4000. The log below still counts the full
        // summary length.
        String body = kotlin.text.StringsKt.take(this.summary, 4000);
        JSONObject postMemo = MemoRepository.postMemo(context, key, maskedTitle, null, body, "ai");
        if (postMemo != null) {
            // On success, sum_ok_ plus the key records the save time.
            this.prefs.edit().putLong("sum_ok_".concat(this.key), System.currentTimeMillis()).apply();
            String maskedNumber = MemoRepository.maskNumber(this.number);
            String packageName = this.notification.getPackageName();
            String message = (new StringBuilder()).append("\ud83e\udd16 통화요약 자동 저장 ").append(maskedNumber).append(" · ").append(packageName).append(" · ").append(this.summary.length()).append("자").toString();
            MemoRepository.appendDiagLog(context, message);
            PrisaRenOverlay.postForKey(context, key);
            Reference weakReference = MemoActivity.instanceRef;
            // The activity may be gone. The reference and its referent are each checked for null
            // before posting UiTask.
            if (weakReference != null) {
                Activity activity = (MemoActivity) weakReference.get();
                if (activity != null) {
                    activity.runOnUiThread(new BackgroundJob(1, activity, key));
                }
            }
        } else {
            // On failure, the sum_sig_ entry for this key is removed.
            this.prefs.edit().remove("sum_sig_".concat(this.key)).apply();
            String packageName = this.notification.getPackageName();
            MemoRepository.appendDiagLog(context, "\ud83e\udd16 통화요약 저장 실패 (인터넷) " + packageName);
        }
    }
}
