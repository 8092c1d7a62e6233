package app.prisaren;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.card.CardImageUtils;
import app.callscreen.NotificationChannels;
import app.scheduling.DismissTask;
import kotlin.text.StringsKt;
import kr.dortarel.app.R;
import kr.dortarel.app.callback.MemoActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds static state for the single memo notification. Every post and cancel uses FG_ID, so each
 * new post replaces the one already shown.
 */
public abstract class MemoNotifier {
    private static int FG_ID = 7600;
    private static int TAP_REQUEST = 7601;
    public static volatile Context appContext;
    public static long lastShownAt = 0L;
    public static volatile String currentNum = "";
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final DismissTask hideTask = new DismissTask(1);
    public static volatile boolean active = false;
    public static volatile boolean paused = false;
    public static volatile Notification lastNotification = null;

    /**
     * Clears active and drops any pending hideTask so a scheduled hide cannot run after this. The
     * null tag matches the one postNotification uses; a different tag would leave the notification
     * in place.
     */
    public static void dismiss(Context c) {
        active = false;
        mainHandler.removeCallbacks(hideTask);
        NotificationManagerCompat nm = NotificationManagerCompat.from(c);
        nm.cancel(null, FG_ID);
    }

    /**
     * Applies the settings shared by every memo notification and posts it under FG_ID.
     */
    public static void postNotification(Context c, NotificationCompat.Builder nb) {
        // currentNum must already hold this call's number. showMemoForCall sets it before posting.
        nb.setContentIntent(buildContentIntent(c, currentNum));
        nb.setSmallIcon(R.drawable.ic_stat_phone);
        nb.setColor(0xFF0AA394); // green header
        nb.setPriority(Notification.PRIORITY_MAX);
        nb.setCategory("msg");
        nb.setVisibility(Notification.VISIBILITY_PUBLIC);
        // Flag 8 is set only for posts made while not active.
        nb.setOnlyAlertOnce(!active);
        nb.setAutoCancel(true);
        // Removed automatically after 60 * 60 * 1000 = 3,600,000 ms, one hour.
        nb.setTimeoutAfter(60L * 60L * 1000L);
        Notification n = nb.build();
        // Only posts made while active are kept in lastNotification.
        if (active) {
            lastNotification = n;
        }
        // A SecurityException from notify is swallowed, so callers never see it.
        try {
            NotificationManagerCompat.from(c).notify(null, FG_ID, n);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * The fixed request code with FLAG_UPDATE_CURRENT gives one shared pending intent. Each call
     * overwrites its "num" extra, so an older notification opens the latest number. Mutability
     * must be declared from API 31. CLEAR_TASK with NEW_TASK opens MemoActivity in a fresh task.
     */
    public static PendingIntent buildContentIntent(Context c, String num) {
        Intent i = new Intent(c, MemoActivity.class)
                .putExtra("num", num)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(c, TAP_REQUEST, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts one of three notifications: a loading notice when data has "_loading"; an empty or
     * error notice when there is no name and no items; otherwise the memo list. Does nothing when
     * data is null or paused is set.
     */
    public static void showMemoForCall(final String num, JSONObject data, Context c) {
        if (data == null || paused) {
            return;
        }
        // Set before any post, because postNotification builds the tap intent from currentNum.
        currentNum = num;
        String name = MemoRepository.resolveDisplayName(num, data, c);
        JSONArray arr = data.optJSONArray("items");
        int count = arr != null ? arr.length() : 0;
        // Channels exist only from API 26. Creating a channel with an existing id again does not
        // reset the user's changes to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createPrisaRenChannel();
            NotificationChannels.setPrisaRenDescription(channel);
            NotificationChannels.hideBadge(channel);
            NotificationChannels.disableVibration(channel);
            NotificationChannels.setLockscreenVisibilityPublic(channel);
            c.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        int calls = data.optInt("calls", 0);
        NotificationCompat.Builder nb;
        if (data.has("_loading")) {
            nb = new NotificationCompat.Builder(c, "call_memo");
            String sep = name.length() > 0 ? name + " · " : "";
            nb.setContentTitle("📒 " + sep + PrisaRenOverlay.formatPhoneNumber(num));
            nb.setContentText("고객 메모 확인 중…");
            postNotification(c, nb);
        } else if (name.length() == 0 && count == 0) {
            if (!data.has("_err")) {
                // A call count of 0 or 1 is treated as a first call. The count is added to the
                // body only when it is above 1.
                String title = calls <= 1 ? "📒 처음 온 번호예요" : "📒 메모가 없는 번호예요";
                String body = PrisaRenOverlay.formatPhoneNumber(num) + (calls > 1 ? " · 통화 " + calls + "번" : "") + "\n아직 고객 메모가 없어요. 메모를 저장해 두면 다음 전화 때 받기 전에 미리 보여줘요";
                nb = new NotificationCompat.Builder(c, "call_memo");
                nb.setContentTitle(title);
                nb.setContentText(body);
                NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
                bts.bigText(body);
                nb.setStyle(bts);
                postNotification(c, nb);
            } else {
                nb = new NotificationCompat.Builder(c, "call_memo");
                nb.setContentTitle("📒 " + PrisaRenOverlay.formatPhoneNumber(num));
                nb.setContentText("메모를 불러오지 못했어요 · 끊은 뒤 메모창에서 다시 확인해요");
                postNotification(c, nb);
            }
        } else {
            String who = name.length() > 0 ? name : PrisaRenOverlay.formatPhoneNumber(num);
            String subParts = "📒 " + who + (calls > 0 ? "  ·  통화 " + calls + "번" : "");
            ArrayList<String> lines = new ArrayList<>();
            int totalLen = 0;
            for (int i = 0; i < count; ++i) {
                JSONObject it = arr.optJSONObject(i);
                if (it == null) continue;
                String at = it.optString("at");
                // Values of 10 or more chars keep chars 5 to 9, with '-' turned into '/'. A
                // yyyy-MM-dd prefix therefore shows as MM/dd. Shorter values are kept whole.
                if (at.length() >= 10) {
                    at = at.substring(5, 10).replace('-', '/');
                }
                String body = it.optString("body");
                // Line breaks and the spaces around them become " / ", so each memo stays on one
                // line.
                Pattern pattern = Pattern.compile("\\s*\\n+\\s*");
                body = pattern.matcher(body).replaceAll(" / ");
                String memoBody = StringsKt.trim(StringsKt.replace(body, "🎤 원문:", "", false)).toString();
                String kind = it.optString("kind");
                String kindMark;
                switch (kind) {
                    case "ai":
                        kindMark = "🤖";
                        break;
                    case "voice":
                        kindMark = "🎤";
                        break;
                    // share items get the same mark as ai. Unknown kinds get the pencil.
                    case "share":
                        kindMark = "🤖";
                        break;
                    default:
                        kindMark = "✏️";
                        break;
                }
                // Bodies over 160 chars become 160 chars plus an ellipsis, 161 in all.
                if (memoBody.length() > 160) {
                    memoBody = StringsKt.take(memoBody, 160) + "…";
                }
                String line = at + " " + kindMark + " " + memoBody;
                // The loop stops at the first line that would push the total past 900 chars, so
                // every later item is dropped. A full-length line is 170 chars (5 date + 2 mark +
                // 2 spaces + 161 body). Five such lines fit (850); a sixth (1020) does not.
                if (line.length() + totalLen > 900) break;
                lines.add(line);
                totalLen += line.length();
            }
            // The collapsed view shows only the first line.
            String collapsed = lines.isEmpty() ? null : lines.get(0);
            String collapsedText = collapsed != null ? collapsed : "아직 고객 메모가 없어요 · 저장해 두면 다음 전화 때 받기 전에 보여줘요";
            String contWho = name.length() > 0 ? PrisaRenOverlay.formatPhoneNumber(num) + "\n" : "";
            String expandedText = contWho + (lines.isEmpty() ? collapsedText : String.join("\n", lines));
            Bitmap cardBmp = CardImageUtils.loadCardBitmap(c, MemoRepository.memoKey(num));
            nb = new NotificationCompat.Builder(c, "call_memo");
            nb.setContentTitle(subParts);
            nb.setContentText(collapsedText);
            // With a card bitmap, the big-picture style carries only the collapsed line. The full
            // memo list appears only in the big-text style used when there is no bitmap.
            if (cardBmp != null) {
                nb.setLargeIcon(cardBmp);
            }
            NotificationCompat.Style style = null;
            if (cardBmp != null) {
                NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle();
                bps.bigPicture(IconCompat.createWithBitmap(cardBmp).getBitmap());
                bps.setBigContentTitle(subParts);
                bps.setSummaryText(collapsedText);
                bps.showBigPictureWhenCollapsed(true);
                style = bps;
            }
            if (style == null) {
                NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
                bts.bigText(expandedText);
                bts.setBigContentTitle(subParts);
                style = bts;
            }
            nb.setStyle(style);
            postNotification(c, nb);
        }
    }
}
