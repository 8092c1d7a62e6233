package kr.dortarel.app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.prisaren.MemoRepository;

import kr.dortarel.app.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call states PhoneStateReceiver keeps in "ph", and when the in-call memo notification (7602) shows. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverStatesTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = MemoRepository.getPrefs(app);
    final NotificationManager nm = app.getSystemService(NotificationManager.class);

    void phone(String state, String num) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, num));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    @After
    public void reset() {
        TestServer.resetStatics(app);
    }

    @Test
    public void ringingAnsweredWaitingEndedAndOutgoing() {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "01012345678");
        assertEquals("ringing", prefs.getString("ph", ""));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals("talking", prefs.getString("ph", ""));
        phone(TelephonyManager.EXTRA_STATE_RINGING, "01099998888");
        assertEquals("talking", prefs.getString("ph", ""));
        assertTrue(prefs.getBoolean("ph_wait", false));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("idle", prefs.getString("ph", ""));
        assertFalse(prefs.getBoolean("ph_wait", true));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals("outgoing", prefs.getString("ph", ""));
        phone(TelephonyManager.EXTRA_STATE_RINGING, "01099998888");
        assertEquals("outgoing", prefs.getString("ph", ""));
        assertTrue(prefs.getBoolean("ph_wait", false));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals("outgoing", prefs.getString("ph", ""));
    }

    @Test
    public void inCallNotificationTakesAPersistedNumberOnlyWithinTenMinutes() {
        long now = System.currentTimeMillis();
        prefs.edit().putString("memo_pend", "01012345678").putLong("memo_pend_at", now - 9 * 60_000L).commit();
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Notification n = shadowOf(nm).getNotification(null, 7602);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("010-1234-5678"));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(shadowOf(nm).getNotification(null, 7602));
        prefs.edit().putString("memo_pend", "01012345678").putLong("memo_pend_at", now - 11 * 60_000L).commit();
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull(shadowOf(nm).getNotification(null, 7602));
        prefs.edit().putLong("memo_pend_at", now).putBoolean("memo_on", false).commit();
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull(shadowOf(nm).getNotification(null, 7602));
    }
}
