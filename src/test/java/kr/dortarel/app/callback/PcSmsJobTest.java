package kr.dortarel.app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import fcm.FcmTokenManager;

import java.util.List;
import java.util.concurrent.Callable;

import kr.dortarel.app.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** PC-SMS: the toggle, the "psms" push, PsmsService's sending, results and flags; the FCM token. */
@RunWith(RobolectricTestRunner.class)
public class PcSmsJobTest {
    @Rule public TestServer server = new TestServer();
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("gr_callback", 0);
        // Robolectric has no SMS service behind SmsManager.divideMessage: a device that has one.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
    }

    static void until(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Waits for the next message handed to SmsManager and answers its parts' sent intents with codes. */
    String answer(int... codes) throws Exception {
        ShadowSmsManager s = shadowOf(app.getSystemService(SmsManager.class));
        until(() -> s.getLastSentTextMessageParams() != null || s.getLastSentMultipartTextMessageParams() != null);
        List<PendingIntent> pis;
        String to;
        if (s.getLastSentTextMessageParams() != null) {
            pis = List.of(s.getLastSentTextMessageParams().getSentIntent());
            to = s.getLastSentTextMessageParams().getDestinationAddress();
            s.clearLastSentTextMessageParams();
        } else {
            pis = s.getLastSentMultipartTextMessageParams().getSentIntents();
            to = s.getLastSentMultipartTextMessageParams().getDestinationAddress();
            s.clearLastSentMultipartTextMessageParams();
        }
        assertEquals(codes.length, pis.size());
        for (int i = 0; i < codes.length; i++) pis.get(i).send(app, codes[i], null);
        return to;
    }

    int queue(String... hpMsg) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < hpMsg.length; i += 2) items.put(new JSONObject().put("hp", hpMsg[i]).put("msg", hpMsg[i + 1]));
        return server.api.call("POST /v1/psms/send", new JSONObject().put("token", TestServer.TOKEN).put("items", items).put("gap", 2)).getInt("job");
    }

    JSONObject job(int id) throws Exception {
        return server.api.call("GET /v1/psms/jobs", new JSONObject().put("token", TestServer.TOKEN)).getJSONArray("jobs").getJSONObject(id - 1);
    }

    String item(int job, int i) throws Exception {
        JSONObject it = job(job).getJSONArray("items").getJSONObject(i);
        return it.getString("state") + (it.has("err") ? " " + it.getString("err") : "");
    }

    Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    String text(int id, String key) {
        Notification n = notification(id);
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(key));
    }

    PsmsService startService() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        prefs.edit().putBoolean("psms_on", true).commit();
        return Robolectric.buildService(PsmsService.class).create().startCommand(0, 1).get();
    }

    /** Taps action a (0 pause, 1 stop) of the progress notification. */
    void tap(PsmsService svc, int a) {
        Intent i = shadowOf(notification(7801).actions[a].actionIntent).getSavedIntent();
        svc.onStartCommand(i, 0, 2);
    }

    @Test
    public void toggleAsksPermissionThenSwitchesOnAndOffOnServer() throws Exception {
        server.api.psmsPhone = null;
        PsmsActivity a = Robolectric.setupActivity(PsmsActivity.class);
        a.btn.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7821, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        a.onRequestPermissionsResult(7821, new String[]{Manifest.permission.SEND_SMS}, new int[]{0});
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("✅ PC 문자 발송을 켰어요", ShadowToast.getTextOfLatestToast());
        assertEquals(TestServer.TOKEN, server.api.psmsPhone);
        assertEquals(PsmsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("끄기", a.btn.getText().toString());

        a.btn.performClick();
        until(() -> "PC 문자 발송을 껐어요".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.api.psmsPhone);
        assertFalse(prefs.getBoolean("psms_on", true));
    }

    @Test
    public void pushStartsServiceThatSendsPausesReportsAndFinishes() throws Exception {
        int id = queue("010-1234-5678", "안녕하세요", "010-2222-3333", "긴 문자 ".repeat(20));
        prefs.edit().putBoolean("psms_on", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        Robolectric.buildService(DortarelFcmService.class,
                new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "psms")).create().startCommand(0, 1);
        Intent start = shadowOf(app).getNextStartedService();
        PsmsService svc = Robolectric.buildService(PsmsService.class, start).create().startCommand(0, 1).get();

        assertEquals("01012345678", answer(Activity.RESULT_OK));
        tap(svc, 0);
        until(() -> text(7801, Notification.EXTRA_TITLE).equals("⏸ 잠깐 멈춤"));
        tap(svc, 0);
        assertEquals("01022223333", answer(Activity.RESULT_OK, Activity.RESULT_OK));
        until(() -> notification(7802) != null);
        assertEquals("✅ PC 문자 보내기 끝", text(7802, Notification.EXTRA_TITLE));
        assertEquals("2 건 보냄", text(7802, Notification.EXTRA_TEXT));
        assertEquals("psms_done", notification(7802).getChannelId());
        assertEquals("done", job(id).getString("state"));
        assertEquals("sent", item(id, 1));
        until(() -> !PsmsService.serviceStarted);
    }

    @Test
    public void newFcmTokenReachesTokenManager() {
        FcmTokenManager.instance = null;
        Robolectric.buildService(DortarelFcmService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-1")).create().startCommand(0, 1);
        assertEquals("fcm-1", FcmTokenManager.instance.token);
    }

    @Test
    public void sentResultCodesBecomeReasons() throws Exception {
        int id = queue("010-3333-3333", "c", "12-34", "b", "010-4444-4444", "d".repeat(200), "010-1111-1111", "a");
        startService();
        answer(SmsManager.RESULT_ERROR_RADIO_OFF);
        // The last message meets no SEND_SMS permission: it is taken while the one before waits for its results.
        ShadowSmsManager s = shadowOf(app.getSystemService(SmsManager.class));
        until(() -> s.getLastSentMultipartTextMessageParams() != null);
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        answer(Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        until(() -> notification(7802) != null);
        assertEquals("0 건 보냄 · 실패 4 건 (PC 발송내역에서 사유 확인)", text(7802, Notification.EXTRA_TEXT));
        assertEquals("failed 비행기 모드 또는 전파 꺼짐", item(id, 0));
        assertEquals("failed 번호 오류", item(id, 1));
        assertEquals("failed 통신사 거절 (번호·스팸 차단·요금제 확인)", item(id, 2));
        assertEquals("failed 휴대폰에서 문자 권한이 꺼져 있음", item(id, 3));
        until(() -> !PsmsService.serviceStarted);
    }

    @Test
    public void resultsGoInFivesAndACancelOnTheServerEndsTheRun() throws Exception {
        int id = queue("01000000001", "1", "01000000002", "2", "01000000003", "3", "01000000004", "4", "01000000005", "5", "01000000006", "6");
        startService();
        answer(Activity.RESULT_OK);
        server.api.call("POST /v1/psms/cancel", new JSONObject().put("token", TestServer.TOKEN).put("job", id));
        for (int i = 0; i < 4; i++) answer(Activity.RESULT_OK);
        until(() -> notification(7802) != null);
        assertEquals("5 건 보냄", text(7802, Notification.EXTRA_TEXT));
        assertEquals("sent", item(id, 4));
        assertEquals("cancelled", item(id, 5));
        until(() -> !PsmsService.serviceStarted);
        ShadowSmsManager s = shadowOf(app.getSystemService(SmsManager.class));
        assertNull(s.getLastSentTextMessageParams());
    }

    @Test
    public void stopFromNotificationReportsTheStop() throws Exception {
        int id = queue("010-1234-5678", "a", "010-1234-5679", "b");
        PsmsService svc = startService();
        answer(Activity.RESULT_OK);
        tap(svc, 1);
        until(() -> notification(7802) != null);
        assertEquals("■ PC 문자 보내기를 멈췄어요", text(7802, Notification.EXTRA_TITLE));
        assertEquals("stopped", job(id).getString("state"));
        assertEquals("stopped", item(id, 1));
        until(() -> !PsmsService.serviceStarted);
    }

    @Test
    public void anotherLinkedPhoneSwitchesThisOneOff() throws Exception {
        server.api.psmsPhone = "phone-b";
        startService();
        until(() -> !PsmsService.serviceStarted);
        assertFalse(prefs.getBoolean("psms_on", true));
        assertEquals("📱 다른 휴대폰이 연동돼서 꺼졌어요", text(7803, Notification.EXTRA_TITLE));
        assertNull(notification(7802));
    }
}
