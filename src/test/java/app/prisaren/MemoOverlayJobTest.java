package app.prisaren;

import static app.prisaren.CallbackOfferJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.ParcelableCall;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.internal.telecom.ICallScreeningAdapter;
import com.android.internal.telecom.ICallScreeningService;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.callscreen.NotificationChannels;
import kr.dortarel.app.TestServer;
import kr.dortarel.app.callback.CallScreen;
import kr.dortarel.app.callback.MemoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The ringing popup, the in-call notification, the after-call window, the outgoing-call memo. */
@RunWith(RobolectricTestRunner.class)
public class MemoOverlayJobTest {
    static final String NUM = "01012345678";
    @Rule public TestServer server = new TestServer();
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = app.getSystemService(NotificationManager.class);
    final String key = MemoRepository.memoKey(NUM);

    @Before
    public void seed() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        server.api.call("POST /v1/memo/add", new JSONObject().put("token", TestServer.TOKEN).put("hash", key)
                .put("mask", "010-1234-5678").put("name", "김고객").put("body", "견적 문의").put("kind", "note"));
    }

    @After
    public void reset() {
        TestServer.resetStatics(app);
    }

    void phone(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUM));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String popupTitle() {
        Notification n = shadowOf(nm).getNotification(null, 7600);
        return n == null ? "" : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    boolean windowLoaded() {
        JSONObject d = PrisaRenOverlay.memoData;
        return PrisaRenOverlay.rootView != null && d != null && !d.has("_err") && !d.has("_loading");
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The notification's channel, with the ringing or the in-call description (the two are not swapped). */
    void assertChannel(Notification n, String id, boolean ringing) {
        assertEquals(id, n.getChannelId());
        android.app.NotificationChannel expected = new android.app.NotificationChannel(id, id, NotificationManager.IMPORTANCE_LOW);
        if (ringing) NotificationChannels.setPrisaRenDescription(expected);
        else NotificationChannels.setMemoDescription(expected);
        assertEquals(expected.getDescription(), nm.getNotificationChannel(id).getDescription());
    }

    void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, y, 0));
    }

    @Test
    public void ringingPopupShowsTheMemoFetchedWithCall1AndStaysUpWhileRinging() throws Exception {
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        until(() -> popupTitle().equals("📒 김고객  ·  통화 1번"));
        Notification popup = shadowOf(nm).getNotification(null, 7600);
        assertTrue(popup.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("견적 문의"));
        assertEquals(kr.dortarel.app.R.drawable.ic_stat_phone, popup.getSmallIcon().getResId());
        assertEquals(0xFF0AA394, popup.color);
        assertChannel(popup, "call_memo", true);
        nm.cancel(7600);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("📒 김고객  ·  통화 1번", popupTitle());
    }

    @Test
    public void screenedIncomingCallIsRecordedAndPopsTheMemoFetchedWithCall1() throws Exception {
        String[] answered = {null};
        ICallScreeningAdapter adapter = (ICallScreeningAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICallScreeningAdapter.class}, (p, m, a) -> m.getName().equals("onScreeningResponse") ? answered[0] = (String) a[0] : null);
        ICallScreeningService.Stub.asInterface(Robolectric.setupService(CallScreen.class).onBind(new Intent(CallScreeningService.SERVICE_INTERFACE)))
                .screenCall(adapter, new ParcelableCall.ParcelableCallBuilder().setId("call-1").setHandle(Uri.fromParts("tel", NUM, null))
                        .setConferenceableCallIds(List.of()).setCallDirection(Call.Details.DIRECTION_INCOMING).createParcelableCall());
        until(() -> popupTitle().equals("📒 김고객  ·  통화 1번"));
        assertTrue(MemoRepository.getPrefs(app).getString("call_nums", "").contains(NUM));
        assertEquals("call-1", answered[0]);
    }

    @Test
    public void inCallNotificationOpensTheMemoScreen() throws Exception {
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        until(() -> popupTitle().contains("김고객"));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertChannel(shadowOf(nm).getNotification(null, 7602), "call_memo_talk", false);
        shadowOf(nm).getNotification(null, 7602).contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MemoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NUM, started.getStringExtra("num"));
    }

    @Test
    public void afterCallWindowListsSavesFoldsDragsAndRetries() throws Exception {
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        until(() -> popupTitle().contains("김고객"));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        String api = server.api.base();
        MemoRepository.getPrefs(app).edit().putString("api", "http://127.0.0.1:1").commit();
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        until(() -> PrisaRenOverlay.memoData != null && PrisaRenOverlay.memoData.has("_err"));
        assertEquals(NUM, MemoRepository.getPrefs(app).getString("sum_num", ""));
        assertTrue(MemoRepository.getPrefs(app).getString("recent", "").contains(NUM));
        assertNull(shadowOf(nm).getNotification(null, 7600));
        assertTrue(shows(PrisaRenOverlay.rootView, "✏️ 견적 문의"));
        // retry: the error title reloads
        MemoRepository.getPrefs(app).edit().putString("api", api).commit();
        PrisaRenOverlay.titleView.performClick();
        until(this::windowLoaded);
        assertEquals("📒 김고객", PrisaRenOverlay.titleView.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(7, PrisaRenOverlay.countdownSeconds);
        touch(PrisaRenOverlay.rootView, MotionEvent.ACTION_DOWN, 0);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotNull(PrisaRenOverlay.rootView);
        // a new memo
        PrisaRenOverlay.memoInput.setText("재방문 예정");
        ((ViewGroup) PrisaRenOverlay.memoInput.getParent()).getChildAt(1).performClick();
        until(() -> PrisaRenOverlay.memoData.optJSONArray("items").length() == 2);
        assertEquals("재방문 예정", server.memo(key).getJSONArray("items").getJSONObject(0).getString("body"));
        // the name, from the title
        PrisaRenOverlay.titleView.performClick();
        assertEquals(View.VISIBLE, PrisaRenOverlay.nameRow.getVisibility());
        PrisaRenOverlay.nameInput.setText("박사장");
        PrisaRenOverlay.nameRow.getChildAt(1).performClick();
        until(() -> "박사장".equals(PrisaRenOverlay.memoData.optString("name")));
        assertEquals("박사장", server.memo(key).getString("name"));
        // a memo saved elsewhere reloads the window
        server.api.call("POST /v1/memo/add", new JSONObject().put("token", TestServer.TOKEN).put("hash", key).put("body", "통화 요약"));
        PrisaRenOverlay.postForKey(app, key);
        until(() -> PrisaRenOverlay.memoData.optJSONArray("items").length() == 3);
        // fold to the pill, drag it, tap it open
        ((ViewGroup) PrisaRenOverlay.titleView.getParent()).getChildAt(1).performClick();
        assertEquals(View.GONE, PrisaRenOverlay.cardLayout.getVisibility());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) PrisaRenOverlay.rootView.getLayoutParams();
        int y = lp.y;
        View pill = PrisaRenOverlay.toggleView;
        touch(pill, MotionEvent.ACTION_DOWN, 100);
        touch(pill, MotionEvent.ACTION_MOVE, 160);
        touch(pill, MotionEvent.ACTION_UP, 160);
        assertEquals(y + 60, lp.y);
        assertTrue(PrisaRenOverlay.collapsed);
        touch(pill, MotionEvent.ACTION_DOWN, 100);
        touch(pill, MotionEvent.ACTION_UP, 100);
        assertEquals(View.VISIBLE, PrisaRenOverlay.cardLayout.getVisibility());
        // typing makes the window focusable; a note typed and then closed is saved too
        touch(PrisaRenOverlay.memoInput, MotionEvent.ACTION_DOWN, 0);
        assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        PrisaRenOverlay.memoInput.setText("닫기 전 메모");
        PrisaRenOverlay.bodyLayout.getChildAt(2).performClick();
        assertNull(PrisaRenOverlay.rootView);
        until(() -> server.api.memos.get(key).optJSONArray("items").length() == 4);
    }

    @Test
    @Config(shadows = CallbackOfferJobTest.OverlayGate.class)
    public void withoutOverlayPermissionThePopupStaysAndTheLogSaysWhy() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        until(() -> popupTitle().contains("김고객"));
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(PrisaRenOverlay.rootView);
        assertTrue(MemoRepository.getPrefs(app).getString("diag", "").contains("메모창을 못 띄움 (BadTokenException"));
        assertNotNull(shadowOf(nm).getNotification(null, 7600));
    }

    /** The latest outgoing call, as the call log holds it: +82 form, no contact name, ended a minute ago. */
    public static class CallLogStub extends TestServer.RowProvider {
        @Override protected Object[] row() { return new Object[]{"+82 10-1234-5678", null, System.currentTimeMillis() - 90_000L, 30}; }
    }

    @Test
    public void outgoingCallOpensTheWindowFromTheCallLogAndTheCountdownClosesIt() throws Exception {
        MemoRepository.fetchConfig(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(CallLogStub.class, CallLog.AUTHORITY);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        until(this::windowLoaded);
        assertEquals("📒 김고객", PrisaRenOverlay.titleView.getText().toString());
        assertEquals(key, PrisaRenOverlay.callKey);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(PrisaRenOverlay.rootView);
    }
}
