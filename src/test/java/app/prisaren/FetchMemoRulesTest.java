package app.prisaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** fetchMemo: one more try after a 5xx or an unreadable answer, none after a 4xx, and the cached memo marked _err. */
@RunWith(RobolectricTestRunner.class)
public class FetchMemoRulesTest {
    static final String NUM = "01012345678";
    final String key = MemoRepository.memoKey(NUM);
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = MemoRepository.getPrefs(app);
    final List<String> asked = new CopyOnWriteArrayList<>();
    HttpServer server;

    /** A server that answers GET /v1/memo with the given status and body pairs, in turn. */
    void serve(Object... replies) throws Exception {
        Deque<Object> q = new ArrayDeque<>(Arrays.asList(replies));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/memo", ex -> {
            asked.add(ex.getRequestURI().getQuery());
            int code = (Integer) q.poll();
            byte[] b = ((String) q.poll()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        prefs.edit().putString("token", "t").putString("api", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    JSONObject fetch(boolean isCall) {
        return MemoRepository.fetchMemo(app, key, "010-1234-5678", isCall ? NUM : "", isCall);
    }

    @Test
    public void serverErrorIsRetriedOnceWithoutTheCallDetailsAndTheAnswerCached() throws Exception {
        serve(500, "<html>busy</html>", 200, "{\"ok\":true,\"name\":\"김고객\",\"calls\":2,\"items\":[]}");
        JSONObject j = fetch(true);
        assertEquals("김고객", j.getString("name"));
        assertFalse(j.has("_err"));
        assertTrue(asked.get(0).endsWith("&call=1&num=" + NUM));
        assertTrue(asked.get(1).endsWith("&call=0"));
        assertEquals("김고객", MemoRepository.loadCachedMemo(app, key).getString("name"));
    }

    @Test
    public void clientErrorEndsAtOnceWithTheCachedMemoMarked() throws Exception {
        serve(403, "{\"ok\":false,\"error\":\"auth\"}", 200, "{\"off\":true}");
        prefs.edit().putString("memo_" + key, "{\"ok\":true,\"name\":\"이전\",\"items\":[]}").commit();
        JSONObject j = fetch(false);
        assertEquals(1, asked.size());
        assertEquals("이전", j.getString("name"));
        assertEquals("서버 403 auth", j.getString("_err"));
        // off is handed back as it came, and not cached
        prefs.edit().remove("memo_" + key).commit();
        assertTrue(fetch(false).optBoolean("off"));
        assertNull(MemoRepository.loadCachedMemo(app, key));
    }

    @Test
    public void withoutTokenOrServerAnEmptyMemoComesBackMarked() throws Exception {
        JSONObject j = fetch(false);
        assertTrue(j.getString("_err").startsWith("앱 로그인 정보 없음"));
        assertEquals(0, j.getJSONArray("items").length());
        prefs.edit().putString("token", "t").putString("api", "http://127.0.0.1:1").commit();
        assertTrue(fetch(true).getString("_err").startsWith("인터넷 연결"));
    }
}
