package app.prisaren;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Ref;

import kr.dortarel.app.callback.CallbackSendActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Offers the callback text after a call: in the open memo window, else over other apps, else as a
 * notification. Runs on a worker thread and waits for each main-thread attempt.
 */
public final class CardStorage {

    public static void processNumber(Context c, String number, boolean missed, boolean fromHomepage) {
        JSONObject cfg = MemoRepository.fetchConfig(c);
        // The same gate as the outgoing memo: "allowed" absent or true.
        if (cfg == null || (cfg.has("allowed") && !cfg.optBoolean("allowed"))) {
            return;
        }
        ArrayList templates = new ArrayList();
        JSONArray arr = cfg.optJSONArray("templates");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject t = arr.optJSONObject(i);
                if (t != null) {
                    templates.add(t);
                }
            }
        }
        if (templates.isEmpty()) {
            return;
        }
        String kind = missed ? "missed" : "call";
        String masked = MemoRepository.maskNumber(number);
        // A number that CallbackSendActivity already sent to today is not offered again.
        SharedPreferences p = MemoRepository.getPrefs(c);
        Set sent = p.getStringSet("sent_hashes", null);
        if (MemoRepository.todayDate().equals(p.getString("sent_day", "")) && sent != null && sent.contains(MemoRepository.hashDigits(number))) {
            MemoRepository.appendCallLog(0, c, number, kind, "dup");
            MemoRepository.appendDiagLog(c, "📨 콜백문자 " + masked + " · 오늘 이미 보냄");
            return;
        }
        MissedCallNotifier notifier = new MissedCallNotifier(c, number, missed, templates, fromHomepage);
        Handler handler = new Handler(Looper.getMainLooper());
        String where = "메모창";
        Ref.BooleanRef shown = new Ref.BooleanRef();
        CountDownLatch latch = new CountDownLatch(1);
        handler.post(new StartSessionTask(shown, latch, number, c, missed, templates, fromHomepage));
        await(latch);
        if (!shown.element) {
            where = "확인창";
            CountDownLatch latch2 = new CountDownLatch(1);
            handler.post(new BackgroundSendTask(shown, c, number, missed, templates, fromHomepage, notifier, latch2));
            await(latch2);
        }
        // Without the overlay permission addView throws, so the notification is left.
        if (!shown.element) {
            where = "알림";
            notifier.invoke();
        }
        MemoRepository.appendCallLog(0, c, number, kind, shown.element ? "shown" : "noti");
        MemoRepository.appendDiagLog(c, "📨 콜백문자 " + masked + " → " + where);
    }

    private static void await(CountDownLatch latch) {
        try {
            // Both tasks count down even when showing fails; a main thread that doesn't get to
            // them within 30 s counts as not shown.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    /** Opens CallbackSendActivity's picker with the template at index selected. */
    public static PendingIntent buildIntent(Context c, int index, String number, ArrayList templates, boolean missed, boolean fromHomepage) {
        Intent intent = new Intent(c, CallbackSendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("list", new JSONArray(templates).toString());
        intent.putExtra("num", number);
        intent.putExtra("missed", missed);
        intent.putExtra("hint", fromHomepage);
        intent.putExtra("sel", index);
        // Each action needs its own request code, or the intents would replace one another.
        return PendingIntent.getActivity(c, (number.hashCode() & 0x7fff) * 4 + index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
