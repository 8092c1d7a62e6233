package app.prisaren;

import static app.prisaren.CallbackOfferJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.File;

import kr.dortarel.app.TestServer;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Diagnostics, config and call-log exchange with the server, and the log queue's rules. */
@RunWith(RobolectricTestRunner.class)
public class MemoRepositoryUploadJobTest {
    @Rule public TestServer server = new TestServer();
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = MemoRepository.getPrefs(app);

    @Test
    public void diagnosticLineReachesTheServerOncePerChange() throws Exception {
        MemoRepository.appendDiagLog(app, "첫 줄");
        until(() -> server.api.diags.getOrDefault(TestServer.TOKEN, "").contains("첫 줄"));
        server.api.diags.clear();
        MemoRepository.INSTANCE.uploadDiagnostics(app);
        assertTrue(server.api.diags.isEmpty());
        MemoRepository.appendDiagLog(app, "둘째 줄");
        until(() -> server.api.diags.getOrDefault(TestServer.TOKEN, "").contains("둘째 줄"));
    }

    @Test
    public void configIsFetchedWithItsImagesAndServedFromTheCacheWhenTheServerFails() throws Exception {
        assertEquals(2, MemoRepository.fetchConfig(app).getJSONArray("templates").length());
        assertEquals(1, new File(app.getCacheDir(), "cb_img").list().length);
        server.api.config.put("templates", new JSONArray());
        prefs.edit().putString("token", "nobody").apply();
        assertEquals(2, MemoRepository.fetchConfig(app).getJSONArray("templates").length());
        prefs.edit().putString("api", "http://127.0.0.1:1").apply();
        assertEquals(2, MemoRepository.fetchConfig(app).getJSONArray("templates").length());
    }

    private int queued() throws Exception {
        return new JSONArray(prefs.getString("logq", "[]")).length();
    }

    @Test
    public void logQueueIsEmptiedOn2xx403And404AndKeptWhenUnreachable() throws Exception {
        MemoRepository.appendCallLog(1, app, "01012345678", "call", "sent");
        MemoRepository.appendCallLog(2, app, "0212345678", "missed", "noti");
        MemoRepository.INSTANCE.uploadCallLogs(app);
        assertEquals(0, queued());
        assertEquals(2, server.api.logs.size());
        assertEquals("02-1234-5678", server.api.logs.get(1).getString("mask"));
        String base = server.api.base();
        prefs.edit().putString("api", "http://127.0.0.1:1").apply();
        MemoRepository.appendCallLog(1, app, "01012345678", "call", "sent");
        MemoRepository.INSTANCE.uploadCallLogs(app);
        assertEquals(1, queued());
        prefs.edit().putString("api", base + "/none").apply();
        MemoRepository.INSTANCE.uploadCallLogs(app);
        assertEquals(0, queued());
        prefs.edit().putString("api", base).putString("token", "nobody").apply();
        MemoRepository.appendCallLog(1, app, "01012345678", "call", "sent");
        MemoRepository.INSTANCE.uploadCallLogs(app);
        assertEquals(0, queued());
        assertEquals(2, server.api.logs.size());
    }
}
