package kr.dortarel.app.callback;

import static app.prisaren.CallbackOfferJobTest.find;
import static app.prisaren.CallbackOfferJobTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.prisaren.CardStorage;
import app.prisaren.MemoRepository;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import kr.dortarel.app.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** CallbackSendActivity hands the callback text or image to the SMS app and logs the send. */
@RunWith(RobolectricTestRunner.class)
public class CallbackSendJobTest {
    static final String NUM = "01012345678";
    @Rule public TestServer server = new TestServer();
    final Application app = RuntimeEnvironment.getApplication();

    private Intent pickerIntent(int index) throws Exception {
        JSONArray arr = MemoRepository.fetchConfig(app).getJSONArray("templates");
        ArrayList<JSONObject> templates = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) templates.add(arr.getJSONObject(i));
        return shadowOf(CardStorage.buildIntent(app, index, NUM, templates, true, false)).getSavedIntent();
    }

    @Test
    public void directSendOpensTheSmsAppMarksTheNumberSentAndUploadsTheLog() throws Exception {
        Activity a = Robolectric.buildActivity(CallbackSendActivity.class, new Intent(app, CallbackSendActivity.class)
                .putExtra("num", NUM).putExtra("tpl_id", 1).putExtra("text", "안녕하세요")).setup().get();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + NUM, sms.getDataString());
        assertEquals("안녕하세요", sms.getStringExtra("sms_body"));
        assertTrue(a.isFinishing());
        assertTrue(MemoRepository.getPrefs(app).getStringSet("sent_hashes", null).contains(MemoRepository.hashDigits(NUM)));
        until(() -> !server.api.logs.isEmpty());
        JSONObject log = server.api.logs.get(0);
        assertEquals("sent", log.getString("result"));
        assertEquals("call", log.getString("kind"));
        assertEquals("010-1234-5678", log.getString("mask"));
    }

    @Test
    public void pickerFromTheNotificationSendsTheChosenMmsImageThroughTheFileProvider() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Activity a = Robolectric.buildActivity(CallbackSendActivity.class, pickerIntent(1)).setup().get();
        find(a.getWindow().getDecorView(), "💬 보내기").performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(NUM, share.getStringExtra("address"));
        assertTrue(share.getStringExtra("sms_body").startsWith("전화를 받지 못해"));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("kr.dortarel.app.cbfiles", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/tpl2.jpg")), in.readAllBytes());
        }
    }

    @Test
    public void withoutOverlayPermissionAsksFirstOrShowsThePickerAtOnce() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<CallbackSendActivity> c = Robolectric.buildActivity(CallbackSendActivity.class, pickerIntent(0)).setup();
        find(c.get().getWindow().getDecorView(), "확인").performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:kr.dortarel.app", settings.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        c.pause().resume();
        assertTrue(find(c.get().getWindow().getDecorView(), "💬 보내기") != null);
        ShadowSettings.setCanDrawOverlays(false);
        Activity later = Robolectric.buildActivity(CallbackSendActivity.class, pickerIntent(0)).setup().get();
        find(later.getWindow().getDecorView(), "나중에").performClick();
        find(later.getWindow().getDecorView(), "닫기").performClick();
        assertTrue(later.isFinishing());
    }
}
