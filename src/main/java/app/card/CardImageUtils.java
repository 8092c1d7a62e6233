package app.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.prisaren.MemoRepository;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kotlin.io.TextStreamsKt;

import org.json.JSONObject;

/**
 * Business card images: camera capture and picking, reading and shrinking to JPEG, upload to the
 * server, and one local copy per memo key that the memo screen and the call notification show.
 */
public final class CardImageUtils {
    // Request code of the take-or-pick chooser started from the memo screen.
    public static final int PICK_REQUEST = 7723;

    // The camera writes here; the folder lies under the app's FileProvider paths (cbfiles.xml).
    private static File captureFile(Context c) {
        return new File(new File(c.getCacheDir(), "cb_img"), "card_capture.jpg");
    }

    // One stored card per memo key. A lost file is fetched again by downloadCard.
    private static File cardFile(Context c, String key) {
        return new File(new File(c.getCacheDir(), "card"), key + ".jpg");
    }

    private static Intent cameraIntent(Activity a) {
        File file = captureFile(a);
        file.getParentFile().mkdirs();
        file.delete();
        Uri uri = FileProvider.getUriForFile(a, a.getPackageName() + ".cbfiles", file);
        // The camera app gets read and write access to the output Uri.
        return new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static void launchCameraCapture(Activity a, int requestCode) {
        try {
            a.startActivityForResult(cameraIntent(a), requestCode);
        } catch (Exception e) {
            // Without a camera the card screen has nothing left to show.
            Toast.makeText(a, "카메라를 열 수 없어요", Toast.LENGTH_SHORT).show();
            a.finish();
        }
    }

    public static void pickCard(Activity a) {
        try {
            Intent pick = new Intent("android.intent.action.GET_CONTENT").setType("image/*").addCategory("android.intent.category.OPENABLE");
            Intent chooser = Intent.createChooser(pick, "📇 명함 찍기·고르기");
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", new Parcelable[]{cameraIntent(a)});
            a.startActivityForResult(chooser, PICK_REQUEST);
        } catch (Exception e) {
            Toast.makeText(a, "사진을 고를 수 없어요", Toast.LENGTH_SHORT).show();
        }
    }

    public static byte[] readImageFromUri(Context c, Uri uri) {
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            return shrink(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] readCapturedImage(Context c) {
        File file = captureFile(c);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        byte[] bytes = shrink(BitmapFactory.decodeFile(file.getPath()));
        // A shot is sent once only; the next capture starts from a missing file.
        file.delete();
        return bytes;
    }

    // Longest side at most 1600 px, JPEG quality 85: the card text stays legible, the upload small.
    private static byte[] shrink(Bitmap b) {
        if (b == null) {
            return null;
        }
        int longest = Math.max(b.getWidth(), b.getHeight());
        if (longest > 1600) {
            float scale = 1600f / longest;
            b = Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * scale)), Math.max(1, (int) (b.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * Uploads a card image. key is the memo key of the screen that sends it (null from the card
     * screen), num the phone number if known. Returns the parsed reply, also when ok is false, so
     * callers can tell "no_phone" and other errors from a network failure (null).
     */
    public static JSONObject uploadCard(Context c, String key, String num, byte[] jpeg) {
        String token = MemoRepository.getPrefs(c).getString("token", null);
        if (token == null) {
            return null;
        }
        try {
            // org.json drops null values, so a missing key or number is not sent.
            JSONObject payload = new JSONObject().put("token", token).put("hash", key).put("num", num)
                    .put("image", Base64.encodeToString(jpeg, Base64.NO_WRAP));
            // Reading the card takes the server longer than a memo save.
            String body = readBody(postJson(c, "/v1/card/add", payload, 40000));
            JSONObject j = new JSONObject(body);
            if (j.optBoolean("ok")) {
                String k = key != null ? key : MemoRepository.memoKey(j.optString("num"));
                if (k.length() > 0) {
                    // Stored at once under the card's key, so the screen and the notification
                    // show it without a download.
                    File file = cardFile(c, k);
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(jpeg);
                    }
                    MemoRepository.getPrefs(c).edit().putString("card_url_" + k, j.optString("card")).apply();
                }
                if (key != null) {
                    MemoRepository.getPrefs(c).edit().putString("memo_" + key, body).apply();
                }
            }
            return j;
        } catch (Exception e) {
            return null;
        }
    }

    // POSTs payload as JSON to the API server; the caller reads the reply (readBody).
    public static HttpURLConnection postJson(Context c, String path, JSONObject payload, int readTimeout) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(MemoRepository.getApiBase(c) + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(readTimeout);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(payload.toString().getBytes("UTF-8"));
        }
        return conn;
    }

    // The body of a 2xx reply, or of an error reply, which carries a JSON error too.
    public static String readBody(HttpURLConnection conn) throws Exception {
        int code = conn.getResponseCode();
        InputStream s = code >= 200 && code <= 299 ? conn.getInputStream() : conn.getErrorStream();
        if (s == null) {
            return "";
        }
        String body = TextStreamsKt.readText(new BufferedReader(new InputStreamReader(s, "UTF-8")));
        conn.disconnect();
        return body;
    }

    /**
     * Brings the local card copy in line with a fetched memo record: its "card" field is the URL
     * of the stored card image, and an empty one means the card was deleted.
     */
    public static void downloadCard(String key, JSONObject memo, Context c) {
        if (key == null || key.length() == 0) {
            return;
        }
        File file = cardFile(c, key);
        String url = memo.optString("card");
        if (url.length() == 0) {
            // Only a record that names the field says the card is gone; a record without it
            // leaves a local upload alone.
            if (memo.has("card")) {
                file.delete();
                MemoRepository.getPrefs(c).edit().remove("card_url_" + key).apply();
            }
            return;
        }
        if (file.length() > 0 && url.equals(MemoRepository.getPrefs(c).getString("card_url_" + key, ""))) {
            return;
        }
        // The image cache keeps one file per URL (https only), and the URL changes with each card.
        File cached = MemoRepository.getCachedImage(c, url);
        try {
            if (cached != null) {
                file.getParentFile().mkdirs();
                Files.copy(cached.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                MemoRepository.getPrefs(c).edit().putString("card_url_" + key, url).apply();
            }
        } catch (Exception ignored) {
        }
    }

    public static File findCard(Context c, String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        File file = cardFile(c, key);
        return file.length() > 0 ? file : null;
    }

    public static Bitmap loadCardBitmap(Context c, String key) {
        File file = findCard(c, key);
        return file != null ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
