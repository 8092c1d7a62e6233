package app.prisaren;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.net.HttpURLConnection;

import app.callscreen.NotificationChannels;
import app.card.CardImageUtils;
import kr.dortarel.app.R;
import kr.dortarel.app.callback.MemoActivity;

import org.json.JSONObject;

/**
 * After a talked call with rec_on: finds the recording the phone made since the call ended,
 * uploads it as a voice memo for the number and posts the rec_summary notification.
 */
public final class RecordingUploadTask implements Runnable {
    public final Context context;
    public final long startedAt;
    public final String number;
    public final SharedPreferences prefs;

    public RecordingUploadTask(Context context, long startedAt, String number, SharedPreferences prefs) {
        this.context = context;
        this.startedAt = startedAt;
        this.number = number;
        this.prefs = prefs;
    }

    @Override
    public final void run() {
        String key = MemoRepository.memoKey(number);
        String token = prefs.getString("token", null);
        if (key.length() == 0 || token == null) return;
        String mask = MemoRepository.maskNumber(number);
        // The recorder closes its file at hang-up: look every 5 s for up to 60 s.
        Uri uri = null;
        String mime = null;
        for (int i = 0; i < 12 && uri == null; i++) {
            if (i > 0) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            try (Cursor cur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE},
                    MediaStore.Audio.Media.DATE_MODIFIED + " >= ?", new String[]{String.valueOf(startedAt / 1000 - 10)},
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC")) {
                if (cur != null && cur.moveToFirst()) {
                    uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cur.getLong(0));
                    mime = cur.getString(1);
                }
            } catch (Exception ignored) {
            }
        }
        if (uri == null) {
            MemoRepository.appendDiagLog(context, "🎙 통화요약: 통화 녹음 파일을 못 찾았어요 " + mask);
            return;
        }
        // A summary saved meanwhile from the phone's summary notification or a share wins.
        if (prefs.getLong("sum_ok_" + key, 0L) >= startedAt) return;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            JSONObject payload = new JSONObject().put("token", token).put("hash", key).put("mask", mask)
                    .put("mime", mime == null ? "audio/*" : mime)
                    .put("audio", Base64.encodeToString(buf.toByteArray(), Base64.NO_WRAP));
            HttpURLConnection conn = CardImageUtils.postJson(context, "/v1/memo/voice", payload, 120000);
            int code = conn.getResponseCode();
            String body = CardImageUtils.readBody(conn);
            JSONObject j = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            if (!j.optBoolean("ok")) {
                MemoRepository.appendDiagLog(context, "🎙 통화요약 실패 · 서버 " + code + " " + j.optString("error"));
                return;
            }
            // Cached like postMemo's reply.
            prefs.edit().putString("memo_" + key, body).putLong("sum_ok_" + key, System.currentTimeMillis()).apply();
            MemoRepository.appendDiagLog(context, "🎙 통화요약 저장 " + mask);
            PrisaRenOverlay.postForKey(context, key);
            Reference ref = MemoActivity.instanceRef;
            if (ref != null) {
                Activity activity = (MemoActivity) ref.get();
                if (activity != null) activity.runOnUiThread(new BackgroundJob(1, activity, key));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getSystemService(NotificationManager.class).createNotificationChannel(NotificationChannels.createSummaryChannel());
            }
            Notification n = new NotificationCompat.Builder(context, "rec_summary")
                    .setSmallIcon(R.drawable.ic_stat_phone)
                    .setColor(0xFF0AA394)
                    .setContentTitle("📝 통화요약 도착")
                    .setContentText(mask)
                    .setContentIntent(MemoNotifier.buildContentIntent(context, number))
                    .setAutoCancel(true)
                    .build();
            try {
                NotificationManagerCompat.from(context).notify(null, 7603, n);
            } catch (SecurityException ignored) {
            }
        } catch (Exception e) {
            MemoRepository.appendDiagLog(context, "🎙 통화요약 실패 (인터넷) " + e.getClass().getSimpleName());
        }
    }
}
