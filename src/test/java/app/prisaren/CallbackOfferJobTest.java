package app.prisaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import kr.dortarel.app.TestServer;
import kr.dortarel.app.callback.CallScreen;
import kr.dortarel.app.callback.CallbackSendActivity;

import org.json.JSONArray;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** After a call, the callback text is offered in the memo window, over other apps, or as a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallbackOfferJobTest.OverlayGate.class)
public class CallbackOfferJobTest {
    static final String NUM = "01012345678";
    @Rule public TestServer server = new TestServer();
    Application app;

    /** As on a device, a window over other apps needs the overlay permission. */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class OverlayGate extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (!Settings.canDrawOverlays(RuntimeEnvironment.getApplication())) throw new WindowManager.BadTokenException("no permission");
            super.addView(view, params);
        }
    }

    /** Runs the main looper until the condition holds (at most 20 s, for a slow busy machine). */
    public static void until(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    public static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        PrisaRenOverlay.dismissOverlay(app);
    }

    /** CallScreen records the caller, the phone rings and stops; waits for the offer's log upload. */
    private String missedCall(boolean memoOn, boolean overlayOk) throws Exception {
        MemoRepository.getPrefs(app).edit().putBoolean("memo_on", memoOn).apply();
        ShadowSettings.setCanDrawOverlays(overlayOk);
        MemoRepository.INSTANCE.recordCall(Robolectric.setupService(CallScreen.class), NUM);
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUM));
            shadowOf(Looper.getMainLooper()).idle();
        }
        until(() -> !server.api.logs.isEmpty() && "[]".equals(MemoRepository.getPrefs(app).getString("logq", "")));
        JSONObject log = server.api.logs.get(0);
        assertEquals("missed", log.getString("kind"));
        assertEquals(MemoRepository.hashDigits(NUM), log.getString("hash"));
        return log.getString("result");
    }

    private Notification callbackNotification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(null, (NUM.hashCode() & 0x7fff) + 7701);
    }

    @Test
    public void offersTheSheetInsideTheOpenMemoWindow() throws Exception {
        assertEquals("shown", missedCall(true, true));
        assertNotNull(PrisaRenOverlay.promptCard);
        assertNull(CallbackOverlay.overlayView);
        find(PrisaRenOverlay.promptCard, "💬 보내기").performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallbackSendActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(NUM, sent.getStringExtra("num"));
        assertEquals(1, sent.getIntExtra("tpl_id", 0));
        assertTrue(sent.getStringExtra("text").startsWith("지금은 전화를 받을 수 없어요"));
    }

    @Test
    public void offersTheOverlayOverOtherAppsWithoutTheMemoWindow() throws Exception {
        assertEquals("shown", missedCall(false, true));
        find(CallbackOverlay.overlayView, "오시는 길").performClick();
        find(CallbackOverlay.overlayView, "💬 보내기").performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(NUM, sent.getStringExtra("num"));
        assertEquals(2, sent.getIntExtra("tpl_id", 0));
        assertEquals("missed", sent.getStringExtra("kind"));
        assertTrue(sent.getStringExtra("image").startsWith("https://127.0.0.1:"));
        assertNull(CallbackOverlay.overlayView);
        assertNull(callbackNotification());
    }

    @Test
    public void postsTheNotificationWithAtMostThreeTemplatesWithoutOverlayPermission() throws Exception {
        JSONArray templates = server.api.config.getJSONArray("templates");
        templates.put(new JSONObject().put("id", 3).put("title", "셋").put("text", "c"));
        templates.put(new JSONObject().put("id", 4).put("title", "넷").put("text", "d"));
        assertEquals("noti", missedCall(false, false));
        Notification n = callbackNotification();
        assertEquals("📵 부재중 010-1234-5678", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("callback", n.getChannelId());
        assertEquals(3, n.actions.length);
        Intent picker = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        assertEquals(1, picker.getIntExtra("sel", 0));
        assertEquals(4, new JSONArray(picker.getStringExtra("list")).length());
        assertEquals(NUM, picker.getStringExtra("num"));
    }

    @Test
    public void offersNothingWhenForbiddenWithoutTemplatesOrAlreadySentToday() throws Exception {
        server.api.config.put("allowed", false);
        CardStorage.processNumber(app, NUM, true, false);
        server.api.config.put("allowed", true);
        JSONArray templates = server.api.config.getJSONArray("templates");
        server.api.config.put("templates", new JSONArray());
        CardStorage.processNumber(app, NUM, true, false);
        assertEquals("[]", MemoRepository.getPrefs(app).getString("logq", "[]"));
        server.api.config.put("templates", templates);
        MemoRepository.getPrefs(app).edit().putString("sent_day", MemoRepository.todayDate())
                .putStringSet("sent_hashes", new HashSet<>(Collections.singleton(MemoRepository.hashDigits(NUM)))).apply();
        CardStorage.processNumber(app, NUM, false, false);
        assertEquals("dup", new JSONArray(MemoRepository.getPrefs(app).getString("logq", "")).getJSONObject(0).getString("result"));
        assertNull(callbackNotification());
        assertNull(CallbackOverlay.overlayView);
    }

    @Test
    public void overlayQueuesLaterCallsShowsTheNextAfterCloseAndNotifiesTheRestAfterSend() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ArrayList<JSONObject> templates = new ArrayList<>();
        templates.add(new JSONObject().put("id", 1).put("title", "t").put("text", "x"));
        String second = "01022223333";
        String third = "01044445555";
        CallbackOverlay.show(app, NUM, false, templates, false, new MissedCallNotifier(app, NUM, false, templates, false));
        View first = CallbackOverlay.overlayView;
        CallbackOverlay.show(app, second, false, templates, false, new MissedCallNotifier(app, second, false, templates, false));
        assertEquals(first, CallbackOverlay.overlayView);
        find(first, "닫기").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        View next = CallbackOverlay.overlayView;
        assertTrue(next != null && next != first);
        assertTrue(find(next, "📞 통화 종료 · 010-2222-3333") != null);
        CallbackOverlay.show(app, third, false, templates, false, new MissedCallNotifier(app, third, false, templates, false));
        find(next, "💬 보내기").performClick();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        until(() -> shadowOf(nm).getNotification(null, (third.hashCode() & 0x7fff) + 7701) != null);
        assertNull(CallbackOverlay.overlayView);
        assertTrue(CallbackOverlay.INSTANCE.getPendingQueue().isEmpty());
    }
}
