package kr.dortarel.app.callback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.card.CardImageUtils;
import app.prisaren.MemoNotifier;
import app.prisaren.MemoRepository;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The memo screen, as the call memo notifications open it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemoScreenJobTest {
    static final String NUM = "01012345678";
    @Rule public TestServer server = new TestServer();
    Application app;
    String key;

    @Before
    public void seed() throws Exception {
        app = RuntimeEnvironment.getApplication();
        key = MemoRepository.memoKey(NUM);
        JSONObject add = new JSONObject().put("token", TestServer.TOKEN).put("hash", key).put("mask", "010-1234-5678").put("kind", "note");
        server.api.call("POST /v1/memo/add", add.put("body", "첫 메모").put("name", "김고객"));
        server.api.call("POST /v1/memo/add", add.put("body", "둘째 메모").put("name", "김고객"));
    }

    /** Runs the main looper until done holds, for at most 20 s (a busy machine is slow). */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    MemoActivity open() throws Exception {
        // As MemoNotifier.buildContentIntent starts it from notifications 7600 and 7602.
        Intent tap = shadowOf(MemoNotifier.buildContentIntent(app, NUM)).getSavedIntent();
        MemoActivity a = Robolectric.buildActivity(MemoActivity.class, tap).setup().get();
        waitUntil(() -> a.memo != null && !a.memo.has("_err") && a.histBox.getChildCount() > 0);
        return a;
    }

    JSONArray items() throws Exception {
        return server.memo(key).optJSONArray("items");
    }

    @Test
    public void showsNameAndMemos_savesName_editsAndDeletes() throws Exception {
        MemoActivity a = open();
        assertEquals("📒 김고객", a.titleView.getText().toString());
        assertEquals("010-1234-5678", ((TextView) ((ViewGroup) a.nameRow.getParent()).getChildAt(1)).getText().toString());
        assertEquals("둘째 메모", ((TextView) a.histBox.getChildAt(1)).getText().toString());

        a.titleView.performClick();
        a.nameInput.setText("박고객");
        ((ViewGroup) a.nameRow).getChildAt(1).performClick();
        waitUntil(() -> "박고객".equals(server.memo(key).optString("name")) && "박고객".equals(a.memo.optString("name")));

        // Tapping an entry opens the inline editor in its place; its save edits item 0 on the server.
        a.histBox.getChildAt(1).performClick();
        ViewGroup editor = (ViewGroup) a.histBox.getChildAt(1);
        ((TextView) editor.getChildAt(0)).setText("고친 메모");
        ((ViewGroup) editor.getChildAt(1)).getChildAt(1).performClick();
        // Until the reply is shown, the editor (a ViewGroup) still stands in the entry's place.
        waitUntil(() -> items().optJSONObject(0).optString("body").equals("고친 메모") && a.histBox.getChildAt(1) instanceof TextView
                && ((TextView) a.histBox.getChildAt(1)).getText().toString().equals("고친 메모"));

        // The delete of entry 1 asks first.
        ((ViewGroup) a.histBox.getChildAt(5)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> items().length() == 1 && a.histBox.getChildCount() == 3);
        assertEquals("고친 메모", items().optJSONObject(0).optString("body"));
    }

    @Test
    public void savesNoteOnCloseAndCallEnd_reloadsOnShare_retriesAfterFailure() throws Exception {
        MemoActivity a = open();
        a.memoInput.setText("닫을 때 메모");
        TextView close = (TextView) ((ViewGroup) ((ViewGroup) a.memoInput.getParent()).getChildAt(6)).getChildAt(0);
        close.performClick();
        assertTrue(a.isFinishing());
        waitUntil(() -> items().optJSONObject(0).optString("body").equals("닫을 때 메모"));

        MemoActivity b = open();
        b.memoInput.setText("통화 중 메모");
        new PhoneStateReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
        waitUntil(() -> items().optJSONObject(0).optString("body").equals("통화 중 메모"));

        // A failed load shows the error and a retry button.
        String api = MemoRepository.getPrefs(app).getString("api", null);
        MemoRepository.getPrefs(app).edit().putString("api", "http://127.0.0.1:1").commit();
        MemoActivity c = Robolectric.buildActivity(MemoActivity.class, new Intent(app, MemoActivity.class).putExtra("num", NUM)).setup().get();
        waitUntil(() -> c.memo != null && c.memo.has("_err"));
        MemoRepository.getPrefs(app).edit().putString("api", api).commit();
        c.histBox.getChildAt(1).performClick();
        waitUntil(() -> !c.memo.has("_err") && c.memo.optJSONArray("items").length() == 4);

        // A memo shared from another app reloads the open screen.
        Robolectric.buildActivity(MemoShareActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "010-1234-5678 통화 요약")).setup();
        waitUntil(() -> c.memo.optJSONArray("items").length() == 5);
        assertEquals("010-1234-5678 통화 요약", c.memo.getJSONArray("items").getJSONObject(0).getString("body"));
    }

    @Test
    public void businessCard_pickUploadShowEnlargeResizeDelete_andRingNotification() throws Exception {
        MemoActivity a = open();
        ViewGroup header = (ViewGroup) a.titleView.getParent();
        header.getChildAt(2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CardImageUtils.PICK_REQUEST, pick.requestCode);
        File jpg = new File(app.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        waitUntil(() -> server.api.cards.containsKey(key) && a.cardImage != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("📇 명함 저장했어요"));

        // The local copy went away: a reload fetches it again from the record's "card" URL.
        CardImageUtils.findCard(app, key).delete();
        Object shown = a.cardImage;
        a.reload();
        waitUntil(() -> a.cardImage != null && a.cardImage != shown);

        int screen = a.getResources().getDisplayMetrics().heightPixels;
        a.cardImage.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals((int) (0.4F * screen), a.cardImage.getLayoutParams().height);

        // Dragging the handle far up stops at 12% of the screen, which is kept for next time.
        TextView handle = (TextView) ((ViewGroup) a.cardImage.getParent()).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, -5000, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, -5000, 0));
        assertEquals((int) (screen * 0.12), a.cardImage.getLayoutParams().height);
        assertEquals(0.12F, MemoRepository.getPrefs(app).getFloat("memo_card_h", 0), 0.01F);

        // The ringing notification 7600 carries the card.
        new PhoneStateReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUM));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitUntil(() -> {
            Notification n = shadowOf(nm).getNotification(7600);
            return n != null && n.extras.get(Notification.EXTRA_PICTURE) != null;
        });

        a.cardImage.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitUntil(() -> !server.api.cards.containsKey(key) && a.cardImage == null);
        assertNull(CardImageUtils.findCard(app, key));
    }
}
