/*
 * Watches posted notifications and, within twenty minutes of a call whose number is stored under
 * "sum_num", treats call-app notifications that look like summaries as memo text for that number.
 * Checks run as a chain of early returns: the app's own notifications, the recent-call window, the
 * memo and summary settings, then the notification extras. A matching summary is deduplicated
 * through a per-number hash in preferences and saved on a new thread by SummarySaveTask. Short
 * summaries and non-summary call-app notifications only add diagnostic log entries.
 */
package kr.dortarel.app.callback;


import app.prisaren.PrisaRenOverlay;
import app.prisaren.MemoRepository;
import app.prisaren.SummarySaveTask;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/**
 * 통화 직후 통화/요약 앱의 알림에서 요약 본문을 읽어 메모로 저장한다.
 */
public final class SummaryListener extends NotificationListenerService {
    // 통화/통화요약 앱 패키지 키워드
    public static final List<String> callPackageKeywords = CollectionsKt.listOf("skt", "apollo", "adot", "lguplus", "ixi", "callagent", "dialer", "incallui", "telecom", "phone", "kt.", "callsummary", "samsung.android.app.notes", "voicenote", "rogcall", "tphone");
    // 요약 키워드
    public static final List<String> summaryKeywords = CollectionsKt.listOf("요약", "summary", "Summary", "통화 내용", "통화내용", "AI 노트", "핵심");

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null) return;
        android.content.Context ctx = getApplicationContext();
        if (Intrinsics.areEqual(sbn.getPackageName(), ctx.getPackageName())) return;

        // 트리거 번호가 있고 20분 이내 통화 후의 알림만 처리.
        SharedPreferences prefs = MemoRepository.getPrefs(ctx);
        String recentNum = prefs.getString("sum_num", "");
        if (recentNum == null) recentNum = "";
        long recentAt = prefs.getLong("sum_at", 0L);
        // A missing "sum_at" reads as 0, so the 1,200,000 ms window is exceeded and processing
        // stops.
        if (recentNum.length() == 0 || System.currentTimeMillis() - recentAt > 20 * 60 * 1000) return;

        // 자동메모가 꺼져 있으면 알림을 읽지 않음.
        if (!PrisaRenOverlay.isMemoEnabled(ctx)) return;
        // 캐시된 설정의 summary 플래그가 꺼져 있으면 처리하지 않음 (설정이 없으면 진행).
        org.json.JSONObject cfg = MemoRepository.getCachedConfig(ctx);
        // optBoolean defaults to true, so a config without a "summary" key also proceeds.
        if (cfg != null && !cfg.optBoolean("summary", true)) return;

        android.app.Notification n = sbn.getNotification();
        if (n == null) return;
        Bundle ex = n.extras;
        if (ex == null) return;

        String title    = ex.getCharSequence("android.title") != null ? StringsKt.trim(ex.getCharSequence("android.title").toString()).toString() : "";
        String text     = ex.getCharSequence("android.text") != null ? StringsKt.trim(ex.getCharSequence("android.text").toString()).toString() : "";
        String bigText  = ex.getCharSequence("android.bigText") != null ? StringsKt.trim(ex.getCharSequence("android.bigText").toString()).toString() : "";
        CharSequence[] textLines = ex.getCharSequenceArray("android.textLines");
        String linesTxt = "";
        if (textLines != null) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            // Lines are joined with newlines and no trailing newline, so ["a","b"] becomes "a\nb".
            for (CharSequence cs : textLines) { if (i++ > 0) sb.append("\n"); sb.append(cs.toString()); }
            linesTxt = sb.toString();
        }
        // 가장 긴 본문 후보를 사용
        String combined = "";
        // The strict comparison keeps the earlier candidate on ties, in the order bigText,
        // linesTxt, text, and all-empty candidates leave "".
        for (String s : CollectionsKt.listOf(bigText, linesTxt, text)) if (s.length() > combined.length()) combined = s;
        if (combined == null) combined = "";

        String pkg = sbn.getPackageName();
        Intrinsics.checkNotNullExpressionValue(pkg, "getPackageName(...)");
        String lowerPkg = pkg.toLowerCase(java.util.Locale.ROOT);
        boolean isDialerPkg = false;
        // This is a substring test on the lowercased package, so "com.android.dialer" matches
        // "dialer".
        for (String k : callPackageKeywords) if (StringsKt.contains(lowerPkg, k, false)) { isDialerPkg = true; break; }
        boolean isSummary = false;
        for (String k : summaryKeywords) {
            // Matching is case-sensitive and only the first 80 body characters are searched, while
            // the title is searched whole.
            if (StringsKt.contains(title, k, false) || StringsKt.contains(StringsKt.take(combined, 80), k, false)) { isSummary = true; break; }
        }

        // Only a call or call-summary app's summary is saved as the caller's memo.
        if (isSummary && isDialerPkg) {
            String num = MemoRepository.memoKey(recentNum);
            if (num.length() == 0) return;

            // 중복 방지
            String sigSrc = sbn.getPackageName() + "|" + StringsKt.take(combined, 60);
            // Two summaries from one package whose first 60 characters match get the same
            // signature, so the later one is skipped.
            String sig = String.valueOf(sigSrc.hashCode());
            String lastSig = prefs.getString("sum_sig_" + num, "");
            if (Intrinsics.areEqual(lastSig, sig)) return;

            // 본문이 짧으면 저장하지 않고 진단 로그만 남김.
            if (combined.length() < 25) {
                // The signature is not stored on this path, so a later, longer version of the same
                // notification can still be saved.
                MemoRepository.appendDiagLog(ctx,
                        "🔔 요약 알림 왔지만 내용이 짧아요 " + sbn.getPackageName() +
                        " · \"" + StringsKt.take(title + " " + combined, 40) +
                        "\" → 요약 앱에서 [공유]로 저장해 주세요");
                return;
            }

            // The signature is stored before the save thread starts, so a repost that arrives
            // during the save is skipped.
            prefs.edit().putString("sum_sig_" + num, sig).apply();

            // The title goes on its own first line unless the body already starts with it, as in
            // "통화 요약\n..." for a body that lacks it.
            String body = (title.length() > 0 && !combined.startsWith(title) ? title + "\n" : "") + combined;
            // Both the normalized key and the raw stored number are passed to the save task.
            new Thread(new SummarySaveTask(ctx, num, recentNum, body, prefs, sbn)).start();
        } else if (isDialerPkg) {
            // 통화 관련 앱이지만 요약 키워드 없음
            // 제목이나 본문이 있으면 진단 로그에 남김
            if (title.length() > 0 || combined.length() > 0) {
                // The log records only the first 20 title characters and the body's length, not
                // the body text.
                MemoRepository.appendDiagLog(ctx,
                        "🔔 통화앱 알림 (요약 아님) " + sbn.getPackageName() +
                        " · " + StringsKt.take(title, 20) + " · " + combined.length() + "자");
            }
        }
    }
}
