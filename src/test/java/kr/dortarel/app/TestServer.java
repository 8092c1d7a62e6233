package kr.dortarel.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import app.prisaren.CallbackOverlay;
import app.prisaren.MemoNotifier;
import app.prisaren.PrisaRenOverlay;
import java.io.File;
import kr.dortarel.app.callback.MemoActivity;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import server.ApiServer;

/**
 * The API server stand-in (stubs/server) in-process on free ports of 127.0.0.1, as a JUnit rule:
 * {@code @Rule public TestServer server = new TestServer();} then {@code server.api} holds its state.
 */
public class TestServer extends ExternalResource {
    /** A token the data file knows; the phone that sends PC-SMS at start. */
    public static final String TOKEN = "phone-a";
    public ApiServer api;

    /** Starts the server (HTTP, and HTTPS with the build's target/tls.p12) and points c's "gr_callback" prefs at it. */
    public static ApiServer start(Context c) throws Exception {
        ApiServer s = new ApiServer(new File("stubs/server/data.json")).start(0);
        s.startHttps(0, new File("target/tls.p12"), "changeit");
        c.getSharedPreferences("gr_callback", Context.MODE_PRIVATE).edit()
                .putString("token", TOKEN).putString("api", s.base()).commit();
        return s;
    }

    /** Clears the call state the app keeps in statics, which another test class may have left behind. */
    public static void resetStatics(Context c) {
        PrisaRenOverlay.dismissOverlay(c);
        PrisaRenOverlay.pendingMemo = PrisaRenOverlay.pendingSummary = MemoNotifier.currentNum = "";
        MemoNotifier.active = MemoNotifier.paused = false;
        MemoActivity.instanceRef = null;
        CallbackOverlay.overlayView = null;
        CallbackOverlay.INSTANCE.getPendingQueue().clear();
    }

    /** A copy of the memo record of hash, or null: read under the server's lock, as the server changes records in place. */
    public JSONObject memo(String hash) throws Exception {
        synchronized (api) {
            JSONObject m = api.memos.get(hash);
            return m == null ? null : new JSONObject(m.toString());
        }
    }

    @Override
    protected void before() throws Throwable {
        // FileProvider keeps the first cache dir it saw; Robolectric gives each test another one.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        resetStatics(RuntimeEnvironment.getApplication());
        api = start(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        api.stop();
    }

    /** A content provider (call log, media store) that answers every query with one row. */
    public abstract static class RowProvider extends ContentProvider {
        protected abstract Object[] row();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(row());
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
