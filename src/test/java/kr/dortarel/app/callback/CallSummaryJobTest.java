package kr.dortarel.app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import app.prisaren.MemoRepository;

import java.io.ByteArrayInputStream;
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

/** After a call: the phone's summary notification, and the call recording, become memos. */
@RunWith(RobolectricTestRunner.class)
public class CallSummaryJobTest {
    static final String NUM = "010-1234-5678";
    @Rule public TestServer server = new TestServer();
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("gr_callback", 0);
        prefs.edit().putString("sum_num", NUM).putLong("sum_at", System.currentTimeMillis()).commit();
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

    JSONArray items() throws Exception {
        JSONObject m = server.api.call("GET /v1/memos", new JSONObject().put("token", TestServer.TOKEN))
                .getJSONObject("memos").optJSONObject(MemoRepository.memoKey(NUM));
        return m == null ? new JSONArray() : m.getJSONArray("items");
    }

    StatusBarNotification posted(String title, String text) {
        Notification n = new Notification.Builder(app, "x").setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification("com.example.dialer", "com.example.dialer", 1, null, 0, 0, 0, n,
                Process.myUserHandle(), System.currentTimeMillis());
    }

    @Test
    public void summaryNotificationBecomesAiMemoOnceAndShortOnesOnlyLog() throws Exception {
        SummaryListener listener = Robolectric.setupService(SummaryListener.class);
        String text = "고객이 다음 주 화요일 오후 두 시에 매장 방문을 원하고 견적서를 다시 보내 달라고 함";
        StatusBarNotification sbn = posted("통화 요약", text);
        listener.onNotificationPosted(sbn);
        until(() -> items().length() == 1);
        assertEquals("ai", items().getJSONObject(0).getString("kind"));
        assertEquals("통화 요약\n" + text, items().getJSONObject(0).getString("body"));

        listener.onNotificationPosted(sbn);
        listener.onNotificationPosted(posted("통화 요약", "짧음"));
        assertTrue(prefs.getString("diag", "").contains("내용이 짧아요"));
        Thread.sleep(500);
        assertEquals(1, items().length());
    }

    public static class AudioProvider extends TestServer.RowProvider {
        @Override protected Object[] row() { return new Object[]{7L, "audio/mp4"}; }
    }

    @Test
    public void talkedCallRecordingIsUploadedAsVoiceMemo() throws Exception {
        prefs.edit().putBoolean("rec_on", true).putString("ph", "talking").commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Robolectric.setupContentProvider(AudioProvider.class, "media");
        shadowOf(app.getContentResolver()).registerInputStream(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 7), new ByteArrayInputStream(new byte[3072]));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        until(() -> shadowOf(nm).getNotification(7603) != null);
        assertEquals("voice", items().getJSONObject(0).getString("kind"));
        assertEquals("통화 녹음 3.0 KB · audio/mp4 (받아쓰기 없음)", items().getJSONObject(0).getString("body"));
        assertEquals("010-1234-5678", shadowOf(nm).getNotification(7603).extras.getString(Notification.EXTRA_TEXT));
    }
}
