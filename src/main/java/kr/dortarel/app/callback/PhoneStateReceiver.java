/*
 * Follows call state across PHONE_STATE broadcasts by keeping the previous state under the
 * preference "ph", which moves idle → ringing → talking, or to outgoing when a call goes off-hook
 * without ringing. Ringing passes the caller's number to PrisaRenOverlay. Off-hook swaps the memo
 * popup for ongoing notification 7602 showing the pending memo number. Idle cancels that
 * notification, tells an open MemoActivity, flushes a pending memo and starts background work
 * chosen by the previous state. Each broadcast is handled on its own, so the stored state is the
 * only link between them.
 */
package kr.dortarel.app.callback;

import app.prisaren.BackgroundTask;
import app.prisaren.CallLogTask;
import app.prisaren.PrisaRenOverlay;
import app.prisaren.MemoFinishTask;
import app.prisaren.MemoNotifier;
import app.prisaren.MemoRepository;
import app.prisaren.RecordingUploadTask;

import app.callscreen.NotificationChannels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.ref.Reference;
import java.util.ArrayList;

import kr.dortarel.app.R;

import org.json.JSONObject;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Tracks call state from PHONE_STATE broadcasts. While ringing and talking it
 * shows the caller's memo; when the call ends it hands the finished call to
 * background tasks.
 */
public final class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) return;
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Without a state extra nothing is read or written.
        if (state == null) return;

        SharedPreferences prefs = MemoRepository.getPrefs(ctx);
        // A never-stored value defaults to "idle"; the null check also covers a stored null.
        String lastState = prefs.getString("ph", "idle");
        if (lastState == null) lastState = "idle";
        long now = System.currentTimeMillis();

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            String number = MemoRepository.normalizePhoneNumber(
                    intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            // Numbers shorter than 8 characters after normalization do not open the overlay, but
            // the state below is still updated.
            if (number.length() >= 8) {
                PrisaRenOverlay.INSTANCE.onMemoReceived(ctx, number);
            }
        }

        // "ph" keeps the previous state so that the call end can tell missed, talked and outgoing calls apart.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            if (lastState.equals("talking") || lastState.equals("outgoing")) {
                // A second call rings during a call: keep "talking" or "outgoing" and only set a wait flag
                prefs.edit().putBoolean("ph_wait", true).apply();
            } else {
                // ph_at records when ringing started; it is written only for a first call, not for
                // one waiting behind a live call.
                prefs.edit().putString("ph", "ringing").putLong("ph_at", now).apply();
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // The call is connected: stop the memo popup and show the pending memo number
            // as an ongoing notification (id 7602) instead.
            MemoNotifier.active = false;
            // Removing the scheduled hideTask from the main handler keeps it from running after
            // the call connects.
            MemoNotifier.mainHandler.removeCallbacks(MemoNotifier.hideTask);
            Context appCtx = ctx.getApplicationContext();
            String memoNum = PrisaRenOverlay.pendingMemo;
            // The persisted memo_pend is used only when the in-memory pendingMemo is empty and
            // memo_pend_at is less than 10 minutes old; saved 9 minutes ago gives 540,000 <
            // 600,000 ms and is used.
            if (memoNum.length() == 0) {
                SharedPreferences mp = MemoRepository.getPrefs(appCtx);
                String persisted = mp.getString("memo_pend", "");
                if (persisted == null) persisted = "";
                if (persisted.length() > 0 &&
                        System.currentTimeMillis() - mp.getLong("memo_pend_at", 0) < 10 * 60_000L) {
                    memoNum = persisted;
                }
            }
            if (memoNum.length() != 0) {
                if (PrisaRenOverlay.isMemoEnabled(appCtx)) {
                    String num = memoNum;
                    if (num.length() != 0) {
                        // Notification channels exist only from API 26, so older devices skip
                        // straight to building the notification.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationManager mgr = appCtx.getSystemService(NotificationManager.class);
                            NotificationChannel ch = NotificationChannels.createPrisaRenTalkChannel();
                            NotificationChannels.setMemoDescription(ch);
                            NotificationChannels.hideBadge(ch);
                            mgr.createNotificationChannel(ch);
                        }
                        NotificationCompat.Builder n = new NotificationCompat.Builder(appCtx, "call_memo_talk");
                        n.setSmallIcon(R.drawable.ic_stat_phone);
                        n.setColor(0xFF0AA394);
                        n.setContentTitle(
                                "\ud83d\udcd2 \uba54\ubaa8 \ubcf4\uae30\u00b7\uc4f0\uae30");
                        n.setContentText(
                                PrisaRenOverlay.formatPhoneNumber(num)
                                + " \u00b7 \ub20c\ub7ec\uc11c \ud1b5\ud654\ud558\uba74\uc11c \uba54\ubaa8");
                        // ongoing (no swipe-away), alert only once
                        n.setOngoing(true);
                        n.setOnlyAlertOnce(true);
                        n.setPriority(NotificationCompat.PRIORITY_HIGH);
                        // Tapping the notification fires the content intent built for this number.
                        n.setContentIntent(MemoNotifier.buildContentIntent(appCtx, num));
                        // A SecurityException from posting is swallowed, so the state update below
                        // still runs.
                        try { NotificationManagerCompat.from(appCtx).notify((String) null, 7602, n.build()); }
                        catch (SecurityException ignored) {}
                    }
                }
            }

            // Off-hook after ringing means the call was answered; off-hook from idle or outgoing
            // is stored as outgoing; "talking" is left as is, so a second call answered during a
            // call does not change it.
            if (lastState.equals("ringing")) {
                prefs.edit().putString("ph", "talking").apply();
            } else if (!lastState.equals("talking")) {
                prefs.edit().putString("ph", "outgoing").apply();
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // The call is over: stop the memo popup and remove the in-call memo notification (7602).
            MemoNotifier.active = false;
            MemoNotifier.mainHandler.removeCallbacks(MemoNotifier.hideTask);
            // Cancelled on every idle, whether or not the notification was posted.
            NotificationManagerCompat.from(ctx).cancel((String) null, 7602);
            // Let an open MemoActivity react to the call end on its UI thread.
            {
                // current is a Reference, so the reference and its target may both be null; either
                // case skips the finish step.
                Reference eref = MemoActivity.instanceRef;
                if (eref != null) {
                    MemoActivity w = (MemoActivity) eref.get();
                    // MemoFinishTask is run through runOnUiThread of the found activity.
                    if (w != null) w.runOnUiThread(new MemoFinishTask(w, 0));
                }
            }
            // Flush a memo still pending from the popup.
            PrisaRenOverlay.flushPendingMemo(ctx);

            // Recording upload after a talked call: needs "rec_on", the audio read permission
            // and a summary number from the last minute.
            if (lastState.equals("talking")) {
                Context appCtx = ctx.getApplicationContext();
                if (MemoRepository.getPrefs(appCtx).getBoolean("rec_on", false)) {
                    // API 33 and above checks READ_MEDIA_AUDIO, earlier versions
                    // READ_EXTERNAL_STORAGE.
                    if (appCtx.checkSelfPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE")
                            == PackageManager.PERMISSION_GRANTED) {
                        SharedPreferences rp = MemoRepository.getPrefs(appCtx);
                        String sumNum = rp.getString("sum_num", "");
                        if (sumNum == null) sumNum = "";
                        // The limit is inclusive: a summary number stored exactly 60,000 ms before
                        // hang-up still starts the upload, one stored 60,001 ms before does not.
                        if (sumNum.length() != 0
                                && System.currentTimeMillis() - rp.getLong("sum_at", 0) <= 60000L) {
                            // startedAt is taken at hang-up time, right before the thread is
                            // created.
                            long startedAt = System.currentTimeMillis();
                            new Thread(new RecordingUploadTask(appCtx, startedAt, sumNum, rp)).start();
                        }
                    } else {
                        // With "rec_on" set but no audio permission, only a diagnostic entry is
                        // logged.
                        MemoRepository.appendDiagLog(appCtx,
                                "\ud83c\udf99 \ud1b5\ud654\uc694\uc57d: '\uc624\ub514\uc624 \ud30c\uc77c' \uad8c\ud55c\uc774 \uc5c6\uc5b4\uc694");
                    }
                }
            }
            // Reset before the work below, so the early return on an empty list still leaves
            // "idle" stored and ph_wait cleared.
            prefs.edit().putString("ph", "idle").putBoolean("ph_wait", false).apply();

            if (lastState.equals("ringing") || lastState.equals("talking")) {
                // incoming is true for a call that ended while still ringing (missed) and false
                // for one that was talked.
                boolean incoming = lastState.equals("ringing");
                // Missed (ringing) or finished (talking) call: hand the recent calls to a background task
                ArrayList callArr = MemoRepository.INSTANCE.takeRecentCalls(ctx);
                // With no recent calls, only a diagnostic entry is logged and goAsync is never
                // called.
                if (callArr.isEmpty()) {
                    MemoRepository.appendDiagLog(ctx,
                            (incoming ? "\ubd80\uc7ac\uc911" : "\ud1b5\ud654 \ub05d\ub0a8")
                            + " \u00b7 \ubc88\ud638 \ud655\uc778 \uc548 \ub428 (\uc800\uc7a5\ub41c \uc5f0\ub77d\ucc98\uc774\uac70\ub098 1\ub2e8\uacc4 '\ubc88\ud638 \ud655\uc778'\uc774 \uaebc\uc838 \uc788\uc5b4\uc694)");
                    return;
                }
                // goAsync keeps the broadcast open after onReceive returns; the PendingResult is
                // passed to BackgroundTask along with the calls.
                PendingResult pending = goAsync();
                new Thread(new BackgroundTask(callArr, ctx, incoming, pending)).start();
            } else if (lastState.equals("outgoing")) {
                // Outgoing call memo, when the settings allow it and the call log can be read
                MemoRepository.INSTANCE.takeRecentCalls(ctx);
                Context appCtx = ctx.getApplicationContext();
                JSONObject settings = MemoRepository.getCachedConfig(appCtx);
                if (settings != null) {
                    int memoOut = settings.optInt("memo_out", 0);
                    // Requires memo_out above 0, and "allowed" either absent or true.
                    if (memoOut > 0 && (!settings.has("allowed") || settings.optBoolean("allowed"))) {
                        // A result other than PERMISSION_GRANTED only logs a diagnostic entry
                        // instead of starting CallLogTask.
                        if (appCtx.checkSelfPermission("android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED) {
                            MemoRepository.appendDiagLog(appCtx,
                                    "\ud83d\udcde \ubc1c\uc2e0 \uba54\ubaa8: '\ud1b5\ud654 \uae30\ub85d' \uad8c\ud55c\uc774 \uc5c6\uc5b4\uc694");
                        } else {
                            // CallLogTask gets the application context, the memo_out value and 0.
                            new Thread(new CallLogTask(appCtx, memoOut, 0)).start();
                        }
                    }
                }
            }
        }
    }

}
