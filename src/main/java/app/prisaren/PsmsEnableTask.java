package app.prisaren;

import android.content.Context;
import android.content.SharedPreferences;

import app.card.CardImageUtils;

import java.net.HttpURLConnection;

import kotlin.jvm.internal.Ref;

import kr.dortarel.app.callback.PsmsActivity;
import kr.dortarel.app.callback.PsmsService;

import org.json.JSONObject;

import util.MemoUtils;

/**
 * Turns PC text sending on or off for this phone on the server, then stores psms_on and hands the
 * outcome to the activity (BackgroundTask kind 2). enable is the target state.
 */
public final class PsmsEnableTask implements Runnable {
    public final Context context;
    public final PsmsActivity activity;
    public final boolean enable;

    public PsmsEnableTask(Context context, PsmsActivity activity, boolean enable) {
        this.context = context;
        this.activity = activity;
        this.enable = enable;
    }

    @Override
    public final void run() {
        Ref.BooleanRef saved = new Ref.BooleanRef();
        Ref.ObjectRef error = new Ref.ObjectRef();
        error.element = "";
        SharedPreferences prefs = MemoRepository.getPrefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            error.element = "앱 로그인 정보 없음";
        } else {
            try {
                HttpURLConnection conn = CardImageUtils.postJson(context, "/v1/psms/enable", new JSONObject().put("token", token).put("on", enable ? 1 : 0), 9000);
                int code = conn.getResponseCode();
                conn.disconnect();
                saved.element = code >= 200 && code < 300;
                if (!saved.element) error.element = "서버 " + code;
            } catch (Exception e) {
                error.element = "인터넷 연결 (" + e.getClass().getSimpleName() + ")";
            }
        }
        if (saved.element) {
            prefs.edit().putBoolean("psms_on", enable).apply();
            // Turning on drains the jobs already waiting; turning off ends a running batch.
            if (enable) {
                MemoUtils.handlePsmsMessage(context);
            } else {
                PsmsService.stopped = true;
            }
        }
        activity.runOnUiThread(new BackgroundTask(activity, saved, enable, error));
    }
}
