// Stand-in for the app's HTTP API server, which is not part of this project: the callback config,
// diagnostics and call logs, memos per number (with business cards and voice items) and the PC-SMS
// jobs. State is in memory; tokens, the config and template images come from a small data file.
// It reads no card (no OCR) and transcribes no audio: answers are computed from what is sent.
// Run: java -cp <classes>:android-all.jar server.ApiServer <port> <data.json> [--https <port2> <keystore.p12> <pass>]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    /** An error reply: status code and {"ok":false,"error":...}. */
    public static class Err extends RuntimeException {
        final int code;
        Err(int code, String error) { super(error); this.code = code; }
    }

    public final File dataFile;
    long dataAt;
    public List<String> tokens = new ArrayList<>();
    /** The data file's "config", merged into GET /v1/callback/config. */
    public volatile JSONObject config = new JSONObject();
    /** /v1/memo answers {"off":true} while set. */
    public volatile boolean memoOff;
    /** The token of the phone that sends PC-SMS (POST /v1/psms/enable), or null. */
    public volatile String psmsPhone;
    // The state below is synchronized, so a test thread can poll it while the server answers.
    /** Memo records by hash: {hash, mask, name, pname, calls, items:[{at, body, kind}] newest first, cardVer}. */
    public final Map<String, JSONObject> memos = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Card images (JPEG bytes) by hash. */
    public final Map<String, byte[]> cards = Collections.synchronizedMap(new HashMap<>());
    /** Call-log items as sent, plus "token" and "at". */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    /** The last diagnostics text per token. */
    public final Map<String, String> diags = Collections.synchronizedMap(new LinkedHashMap<>());
    /** PC-SMS jobs: {id, gap, at, state: queued|running|done|stopped|cancelled, items:[{id, hp, msg, state, err}]}. */
    public final List<JSONObject> jobs = Collections.synchronizedList(new ArrayList<>());
    int nextItem = 1;
    HttpServer http;
    HttpsServer https;
    final ExecutorService pool = Executors.newCachedThreadPool();

    public ApiServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        JSONObject d = load();
        psmsPhone = d.isNull("psms_phone") ? null : d.optString("psms_phone");
    }

    /** Reads the data file when it changed since the last read (a run may edit it). */
    synchronized JSONObject load() throws IOException {
        try {
            JSONObject d = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            dataAt = dataFile.lastModified();
            tokens = new ArrayList<>();
            JSONArray t = d.optJSONArray("tokens");
            for (int i = 0; t != null && i < t.length(); i++) tokens.add(t.getString(i));
            config = d.has("config") ? d.getJSONObject("config") : new JSONObject();
            memoOff = d.optBoolean("memo_off", memoOff);
            return d;
        } catch (JSONException e) {
            throw new IOException(dataFile + ": " + e.getMessage());
        }
    }

    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        return this;
    }

    /** The same endpoints over TLS, for the https-only file fetches (template images, cards). */
    public ApiServer startHttps(int port, File keystore, String pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, pass.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    /** The value for the app's "api" preference. */
    public String base() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** Where file URLs point: https when it runs, as the app fetches images over https only. */
    public String fileBase() {
        return https != null ? "https://127.0.0.1:" + https.getAddress().getPort() : base();
    }

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            JSONObject q = query(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                out = file(path.substring(7));
                type = "image/jpeg";
            } else {
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                JSONObject b = q;
                if (ct.contains("json") && raw.length > 0) {
                    try {
                        b = new JSONObject(new String(raw, StandardCharsets.UTF_8));
                    } catch (JSONException e) {
                        throw new Err(400, "bad_request");
                    }
                }
                out = call(ex.getRequestMethod() + " " + path, b).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Err carries its code; a missing or mistyped field is a bad request; anything else is a 500.
            code = e instanceof Err ? ((Err) e).code : e instanceof JSONException ? 400 : 500;
            String error = e instanceof Err ? e.getMessage() : code == 400 ? "bad_request" : String.valueOf(e);
            out = ("{\"ok\":false,\"error\":" + JSONObject.quote(error) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static JSONObject query(String raw) throws JSONException {
        JSONObject q = new JSONObject();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    synchronized byte[] file(String path) throws IOException {
        if (path.startsWith("card/")) {
            byte[] img = cards.get(path.substring(5).replace(".jpg", ""));
            if (img == null) throw new Err(404, "not_found");
            return img;
        }
        File f = new File(dataFile.getAbsoluteFile().getParentFile(), "files/" + path);
        if (path.contains("..") || !f.isFile()) throw new Err(404, "not_found");
        return Files.readAllBytes(f.toPath());
    }

    /** Answers one API call ("GET /v1/memo", "POST /v1/psms/send", ...); b holds the query or the JSON body. */
    public synchronized JSONObject call(String route, JSONObject b) throws Exception {
        if (dataFile.lastModified() != dataAt) load();
        String token = b.optString("token");
        if (!tokens.contains(token)) throw new Err(403, "auth");
        JSONObject ok = new JSONObject().put("ok", true);
        switch (route) {
            case "GET /v1/callback/config": {
                JSONObject c = new JSONObject(config.toString()).put("ok", true);
                JSONArray t = c.optJSONArray("templates");
                for (int i = 0; t != null && i < t.length(); i++) {
                    JSONObject tpl = t.getJSONObject(i);
                    String img = tpl.optString("image");
                    if (!img.isEmpty() && !img.contains("://")) tpl.put("image", fileBase() + "/" + img);
                }
                return c;
            }
            case "POST /v1/callback/diag":
                diags.put(token, b.optString("text"));
                return ok;
            case "POST /v1/callback/log": {
                JSONArray items = b.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject it = items.optJSONObject(i);
                    if (it != null) logs.add(new JSONObject(it.toString()).put("token", token).put("at", now()));
                }
                return ok.put("n", items == null ? 0 : items.length());
            }
            case "GET /v1/callback/logs":
                return ok.put("items", new JSONArray(logs));
            case "GET /v1/callback/diags":
                return ok.put("diags", new JSONObject(diags));
            case "GET /v1/memo": {
                if (memoOff) return new JSONObject().put("off", true);
                JSONObject m = memo(b);
                if ("1".equals(b.optString("call"))) {
                    m.put("calls", m.optInt("calls") + 1);
                    if (!b.optString("pname").isEmpty()) m.put("pname", b.optString("pname"));
                }
                return out(m);
            }
            case "GET /v1/memos": {
                JSONObject all = new JSONObject();
                for (String h : memos.keySet()) all.put(h, out(memos.get(h)));
                return ok.put("memos", all);
            }
            case "POST /v1/memo/add": {
                JSONObject m = memo(b);
                if (b.has("name")) m.put("name", b.optString("name"));
                String body = b.optString("body");
                if (!body.trim().isEmpty()) addItem(m, body, b.optString("kind", "note"));
                return out(m);
            }
            case "POST /v1/memo/edit": {
                JSONObject m = memos.get(b.optString("hash"));
                JSONArray items = m == null ? new JSONArray() : m.getJSONArray("items");
                int idx = b.optInt("idx", -1);
                if (idx < 0 || idx >= items.length()) throw new Err(404, "not_found");
                if (b.has("body")) items.getJSONObject(idx).put("body", b.optString("body"));
                else items.remove(idx);
                return out(m);
            }
            case "POST /v1/memo/voice": {
                JSONObject m = memo(b);
                int size = Base64.getMimeDecoder().decode(b.optString("audio")).length;
                if (size == 0) throw new Err(400, "bad_request");
                String mime = b.optString("mime", "audio");
                addItem(m, String.format("통화 녹음 %.1f KB · %s (받아쓰기 없음)", size / 1024.0, mime), "voice");
                return out(m);
            }
            case "POST /v1/card/add": {
                String digits = b.optString("num").replaceFirst("^[*#]\\d{3}", "").replaceAll("\\D", "");
                String key = memoKey(digits);
                if (key.isEmpty()) {
                    return new JSONObject().put("ok", false).put("error", "no_phone").put("read", new JSONObject().put("name", ""));
                }
                byte[] img = Base64.getMimeDecoder().decode(b.optString("image"));
                if (img.length == 0) throw new Err(400, "bad_request");
                if (b.optString("hash").isEmpty()) b.put("hash", key);
                JSONObject m = memo(b);
                if (m.optString("mask").isEmpty()) m.put("mask", digits);
                cards.put(m.getString("hash"), img);
                m.put("cardVer", m.optInt("cardVer") + 1);
                return out(m).put("num", digits).put("read", new JSONObject().put("name", m.optString("name")));
            }
            case "POST /v1/card/del": {
                JSONObject m = memo(b);
                cards.remove(m.getString("hash"));
                return out(m);
            }
            case "POST /v1/psms/enable":
                if (b.optInt("on", b.optBoolean("on") ? 1 : 0) == 1) psmsPhone = token;
                else if (token.equals(psmsPhone)) psmsPhone = null;
                return ok.put("on", token.equals(psmsPhone));
            case "GET /v1/psms/next":
                return next(token);
            case "POST /v1/psms/report":
                return report(b);
            case "POST /v1/psms/send": {
                JSONArray in = b.optJSONArray("items");
                if (in == null || in.length() == 0) throw new Err(400, "bad_request");
                JSONArray items = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    JSONObject it = in.getJSONObject(i);
                    items.put(new JSONObject().put("id", nextItem++).put("hp", it.optString("hp"))
                            .put("msg", it.optString("msg")).put("state", "queued"));
                }
                JSONObject job = new JSONObject().put("id", jobs.size() + 1).put("gap", b.optInt("gap", 5))
                        .put("at", b.optLong("at")).put("state", "queued").put("items", items);
                jobs.add(job);
                return ok.put("job", job.getInt("id"));
            }
            case "POST /v1/psms/cancel": {
                JSONObject job = job(b.optInt("job"));
                job.put("state", "cancelled");
                setUnsent(job, "cancelled");
                return ok;
            }
            case "GET /v1/psms/jobs":
                return ok.put("jobs", new JSONArray(jobs));
            default:
                throw new Err(404, "not_found");
        }
    }

    /** The memo record of b's hash, created on first use; a sent mask is kept. */
    JSONObject memo(JSONObject b) throws JSONException {
        String hash = b.optString("hash");
        if (hash.isEmpty()) throw new Err(400, "bad_request");
        JSONObject m = memos.get(hash);
        if (m == null) {
            m = new JSONObject().put("hash", hash).put("mask", "").put("name", "").put("calls", 0).put("items", new JSONArray());
            memos.put(hash, m);
        }
        if (!b.optString("mask").isEmpty()) m.put("mask", b.optString("mask"));
        return m;
    }

    /** The reply form of a memo record: ok, the fields, and "card": the image's https URL, or "" when none is stored. */
    JSONObject out(JSONObject m) throws JSONException {
        JSONObject o = new JSONObject(m.toString()).put("ok", true);
        o.remove("cardVer");
        String hash = m.getString("hash");
        o.put("card", cards.containsKey(hash) ? fileBase() + "/files/card/" + hash + ".jpg?v=" + m.optInt("cardVer") : "");
        return o;
    }

    static void addItem(JSONObject m, String body, String kind) throws JSONException {
        JSONArray items = m.getJSONArray("items");
        JSONArray n = new JSONArray().put(new JSONObject().put("at", now()).put("body", body).put("kind", kind));
        for (int i = 0; i < items.length(); i++) n.put(items.get(i));
        m.put("items", n);
    }

    static String now() {
        return ZonedDateTime.now(ZoneId.of("Asia/Seoul")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** The same fingerprint as the app's MemoRepository.memoKey, for already prefix-stripped digits. */
    static String memoKey(String digits) {
        if (digits.length() < 8) return "";
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(("grmemo|" + digits).getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the sending phone up to 10 queued items of the first job that is due. */
    JSONObject next(String token) throws JSONException {
        JSONObject ok = new JSONObject().put("ok", true);
        if (!token.equals(psmsPhone)) return ok.put("off", true).put("other", psmsPhone != null);
        long now = System.currentTimeMillis();
        for (JSONObject job : jobs) {
            JSONArray items = job.getJSONArray("items");
            JSONArray give = new JSONArray();
            int done = 0;
            for (int i = 0; i < items.length(); i++) {
                String st = items.getJSONObject(i).getString("state");
                if (st.equals("sent") || st.equals("failed")) done++;
                if (st.equals("queued")) give.put(items.getJSONObject(i));
            }
            if (give.length() == 0) continue;
            if (job.optLong("at") > now) {
                if (job.optLong("at") - now <= 30000) ok.put("busy", true);
                continue;
            }
            JSONArray sendNow = new JSONArray();
            for (int i = 0; i < give.length() && i < 10; i++) {
                JSONObject it = give.getJSONObject(i).put("state", "sending");
                sendNow.put(new JSONObject().put("id", it.getInt("id")).put("hp", it.getString("hp")).put("msg", it.getString("msg")));
            }
            job.put("state", "running");
            return new JSONObject().put("ok", true).put("job", new JSONObject().put("id", job.getInt("id"))
                    .put("total", items.length()).put("done", done).put("gap", job.getInt("gap")).put("items", sendNow));
        }
        return ok;
    }

    JSONObject report(JSONObject b) throws JSONException {
        JSONObject job = job(b.optInt("job"));
        JSONArray items = job.getJSONArray("items");
        JSONArray res = b.optJSONArray("results");
        for (int r = 0; res != null && r < res.length(); r++) {
            JSONObject x = res.getJSONObject(r);
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                if (it.getInt("id") != x.optInt("id")) continue;
                it.put("state", x.optBoolean("ok") ? "sent" : "failed");
                if (!x.optBoolean("ok")) it.put("err", x.optString("err"));
            }
        }
        boolean cancelled = job.getString("state").equals("cancelled");
        if (b.optInt("stop") == 1 && !cancelled) {
            job.put("state", "stopped");
            setUnsent(job, "stopped");
        } else if (!cancelled) {
            boolean all = true;
            for (int i = 0; i < items.length(); i++) {
                String st = items.getJSONObject(i).getString("state");
                all &= st.equals("sent") || st.equals("failed");
            }
            if (all) job.put("state", "done");
        }
        return new JSONObject().put("ok", true).put("cancel", cancelled);
    }

    JSONObject job(int id) throws JSONException {
        for (JSONObject job : jobs) if (job.getInt("id") == id) return job;
        throw new Err(404, "not_found");
    }

    static void setUnsent(JSONObject job, String state) throws JSONException {
        JSONArray items = job.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            String st = items.getJSONObject(i).getString("state");
            if (st.equals("queued") || st.equals("sending")) items.getJSONObject(i).put("state", state);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: server.ApiServer <port> <data.json> [--https <port2> <keystore.p12> <pass>]");
            System.exit(2);
        }
        ApiServer s = new ApiServer(new File(args[1])).start(Integer.parseInt(args[0]));
        if (args.length >= 6 && args[2].equals("--https")) s.startHttps(Integer.parseInt(args[3]), new File(args[4]), args[5]);
        System.out.println("API on " + s.base() + ", files on " + s.fileBase());
    }
}
