/*
 * Receives text shared from another app, decides which caller's number it belongs to and saves it
 * as a memo for that number. onCreate drops anything that is not a non-empty ACTION_SEND, and
 * anything that arrives before a login token is stored. It then saves at once when the text holds
 * a long enough number or a fresh summary number exists. Otherwise it shows a chooser built from
 * the recent-number cache plus a manual-input row, and the picked row goes to DialogInputListener.
 * saveMemo shows a progress toast and runs SaveMemoTask on a new thread.
 */
package kr.dortarel.app.callback;

import app.prisaren.ActivityCancelListener;
import app.prisaren.DialogInputListener;
import app.prisaren.MemoRepository;
import app.prisaren.MemoShareClickListener;
import app.prisaren.MemoTask4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.text.StringsKt;

/**
 * 'Share' target that saves the shared text as a memo for a caller's number.
 *
 * The number comes from, in order:
 *   1) A phone number of at least 9 digits in the shared text
 *   2) The summary number stored within the last 30 minutes
 *   3) A pick from the recent-number cache, or manual input
 */
public final class MemoShareActivity extends Activity {

    // How long the stored summary number ("sum_num") still counts as current.
    private static final long SUMMARY_FRESH_MS = 30L * 60_000;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // A missing extra becomes an empty string, so the emptiness check below also covers it.
        text = StringsKt.trim(text != null ? text : "").toString();

        // Only a non-empty ACTION_SEND goes on; anything else closes without showing UI.
        if (!Intent.ACTION_SEND.equals(getIntent().getAction()) || text.length() == 0) {
            finish();
            return;
        }
        final String sharedText = text;

        // Without a login token the app has to be opened once first
        if (MemoRepository.getPrefs(this).getString("token", null) == null) {
            Toast.makeText(this,
                    "\uc571\uc744 \ud55c \ubc88 \uc5f4\uace0 \ub85c\uadf8\uc778\ud574\uc8fc\uc138\uc694",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        final SharedPreferences prefs = MemoRepository.getPrefs(this);

        // A number in the shared text wins; otherwise a fresh summary number is used
        Matcher embeddedMatch = Pattern.compile("(\\*\\d{3})?0\\d{1,2}[- .]?\\d{3,4}[- .]?\\d{4}")
                .matcher(sharedText);
        // The pattern takes an optional star plus three digits, then a 0 with one or two more
        // digits, then 3–4 and 4 digits, each group optionally split by a dash, space or dot;
        // "010-1234-5678" matches. find(0) keeps only the first match, which is passed through
        // normalizePhoneNumber.
        String embedded = embeddedMatch.find(0)
                ? MemoRepository.normalizePhoneNumber(embeddedMatch.group()) : null;
        String summaryNumber = prefs.getString("sum_num", "");
        long summaryAt = prefs.getLong("sum_at", 0);
        // sum_at defaults to 0, so a summary that was never stored is always stale. A summary
        // stored 29 minutes ago gives 1,740,000 < 1,800,000 ms and counts as fresh.
        boolean summaryFresh = (System.currentTimeMillis() - summaryAt) < SUMMARY_FRESH_MS;
        String fromSummary = (summaryFresh && summaryNumber != null) ? summaryNumber : "";

        // An embedded number of 9 or more characters after normalization replaces even a fresh
        // summary number; a shorter match is ignored.
        if (embedded != null && embedded.length() >= 9) fromSummary = embedded;
        // With either source found, the memo is saved directly and the chooser is never built.
        if (!fromSummary.isEmpty()) {
            saveMemo(fromSummary, sharedText);
            return;
        }

        // A number in the message body is offered as the first candidate
        Matcher firstMatch = Pattern.compile("(\\*\\d{3})?0\\d{1,2}[- .]?\\d{3,4}[- .]?\\d{4}")
                .matcher(sharedText);
        String firstNum = firstMatch.find(0)
                ? MemoRepository.normalizePhoneNumber(firstMatch.group()) : null;

        // Recent-number cache
        JSONArray recent;
        try {
            // A missing or malformed "recent" value falls back to an empty array, so the chooser
            // still shows at least the manual-input row.
            recent = new JSONArray(MemoRepository.getPrefs(this).getString("recent", "[]"));
        } catch (Throwable t) {
            recent = new JSONArray();
        }
        ArrayList<JSONObject> recents = new ArrayList<>();
        for (int i = 0; i < recent.length(); i++) {
            JSONObject o = recent.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (o != null) recents.add(o);
        }

        java.text.SimpleDateFormat fmt =
                new java.text.SimpleDateFormat("MM/dd HH:mm", java.util.Locale.KOREA);

        // numbers and labels are parallel lists, so the row a user picks at index i maps to
        // numbers.get(i).
        ArrayList<String> numbers = new ArrayList<>();  // "" = manual input sentinel
        ArrayList<String> labels = new ArrayList<>();

        if (firstNum != null && firstNum.length() >= 9) {
            numbers.add(firstNum);
            labels.add("\ud83d\udcc4 \uc694\uc57d \uc18d \ubc88\ud638 " + MemoRepository.maskNumber(firstNum));
        }
        for (JSONObject r : recents) {
            String n = r.optString("n");
            // Entries without "n", or with a number already listed, are skipped, so each number
            // appears once.
            if (n.length() == 0 || numbers.contains(n)) continue;
            JSONObject cached = MemoRepository.loadCachedMemo(this,
                    MemoRepository.memoKey(n));
            // The name comes from the cached memo for that number's hash; a missing cache entry or
            // name leaves it empty, and the name with its middle dot is then left out of the
            // label.
            String nm = (cached != null) ? cached.optString("name", "") : "";
            if (nm == null) nm = "";
            numbers.add(n);
            // The label starts with "t" formatted as MM/dd HH:mm in the Korean locale; a missing
            // "t" reads as 0 and formats the epoch start.
            labels.add("\ud83d\udcde " + fmt.format(new java.util.Date(r.optLong("t")))
                    + "  " + (nm.length() > 0 ? nm + " \u00b7 " : "")
                    + MemoRepository.maskNumber(n));
            // Stops at 12 numbers in total, so with the manual row the dialog holds at most 13
            // entries.
            if (numbers.size() >= 12) break;
        }
        // The empty-string entry is added after the limit check, so the manual-input row is always
        // present and always last.
        numbers.add("");
        labels.add("\u2328\ufe0f \ubc88\ud638 \uc9c1\uc811 \uc785\ub825");

        final String finalText = sharedText;
        AlertDialog.Builder b = new AlertDialog.Builder(this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        b.setTitle("\ud83d\udcd2 \uc5b4\ub290 \uace0\uac1d\uc758 \ud1b5\ud654 \uc694\uc57d\uc778\uac00\uc694?");
        // The listener gets the same numbers list, so its order must stay in step with labels.
        b.setItems(labels.toArray(new String[0]),
                new DialogInputListener(numbers, this, finalText, 1));
        b.setNegativeButton("\ub2eb\uae30", new MemoShareClickListener(this, 0));
        // Tapping close and cancelling the dialog are both given this activity and 0.
        b.setOnCancelListener(new ActivityCancelListener(this, 0));
        b.show();
    }

    public final void saveMemo(String phone, String text) {
        android.content.Context app = getApplicationContext();
        // The toast is shown before the thread starts; SaveMemoTask gets the phone, the
        // application context, the text and this activity.
        Toast.makeText(this, "\ud83d\udcd2 \uc800\uc7a5\ud558\ub294 \uc911\u2026", Toast.LENGTH_SHORT).show();
        // Saved on a background thread
        new Thread(new MemoTask4(phone, app, text, this)).start();
    }
}
