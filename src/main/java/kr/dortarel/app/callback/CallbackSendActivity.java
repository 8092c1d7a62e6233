/*
 * Hands a callback message to the user's SMS app, either straight from intent extras or after the
 * user picks a message from a list built by CallbackOverlay. onCreate picks the mode by whether a
 * "list" extra exists. List mode first needs the draw-over-other-apps permission, and without it
 * shows a panel asking for that. On a successful send, sendMessage stores the number's hash in
 * today's sent set and appends a call-log entry. Both paths cancel the notification tied to the
 * number.
 */
package kr.dortarel.app.callback;

import app.background.BackgroundTask;

import app.prisaren.DialogClickHandler;
import app.prisaren.ActivityActionTask;
import app.prisaren.CallbackOverlay;
import app.prisaren.CallbackSender;
import app.prisaren.FileLoadTask;
import app.prisaren.MemoRepository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import kotlin.ResultKt;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import kotlin.Result;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

import kotlin.ranges.IntRange;
import kotlin.collections.IntIterator;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.app.NotificationManagerCompat;

import kotlin.ranges.RangesKt;

public final class CallbackSendActivity extends Activity {
    public static final int defaultCode = 0;
    public boolean pendingReload;
    /**
     * While this is true, further calls to showMessageList return at once.
     */
    public boolean loadingList;

    /**
     * Every path ends in finish(), so the activity closes whether or not the SMS app opened; sent
     * ends false only when the plain SMS intent also fails to start.
     */
    public final void sendMessage(String number, int templateId, String text, String kind, File image) {
        boolean sent = true;
        boolean shared;
        // An image is shared through the default SMS app; otherwise a plain SMS intent is used.
        if (image != null) {
            try {
                // The file must lie under a path exposed by the FileProvider with authority
                // <package>.cbfiles, otherwise getUriForFile throws and the code falls back to a
                // text-only SMS.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".cbfiles", image);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.putExtra("address", number);
                intent.putExtra("sms_body", text);
                intent.putExtra("android.intent.extra.TEXT", text);
                // The read grant lets the receiving app open the content URI, and NEW_TASK starts
                // it in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // With no default SMS app set, no package is pinned and the system chooses or asks
                // for a handler.
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
                if (defaultSmsPackage != null) {
                    intent.setPackage(defaultSmsPackage);
                }
                startActivity(intent);
                shared = true;
            } catch (Exception e) {
                shared = false;
            }
        } else {
            shared = false;
        }
        if (!shared) {
            try {
                // The smsto: URI carries the number as the recipient, and sms_body fills in the
                // text.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", number, null));
                intent.putExtra("sms_body", text);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "문자앱을 열 수 없어요", Toast.LENGTH_SHORT).show();
                // Only reached when this intent cannot start; shared is false here, so sent
                // becomes false and nothing is recorded.
                sent = shared;
            }
        } else {
            // An image share that started counts as sent.
            sent = shared;
        }
        if (sent) {
            String hash = MemoRepository.hashDigits(number);
            Intrinsics.checkNotNullParameter(hash, "hash");
            SharedPreferences preferences = MemoRepository.getPrefs(this);
            HashSet set;
            // Sent hashes are kept per day. When the stored sent_day is not today, the old set is
            // dropped and a new one holds just this number, so yesterday's three hashes become a
            // set of one.
            if (Intrinsics.areEqual(preferences.getString("sent_day", ""), MemoRepository.todayDate())) {
                Set fallback = SetsKt.emptySet();
                Set stringSet = preferences.getStringSet("sent_hashes", fallback);
                // Copied into a new HashSet because a set returned by getStringSet must not be
                // changed in place.
                set = new HashSet<>(stringSet != null ? stringSet : fallback);
            } else {
                set = new HashSet<>();
            }
            set.add(hash);
            preferences.edit().putString("sent_day", MemoRepository.todayDate()).putStringSet("sent_hashes", set).apply();
            MemoRepository.appendCallLog(templateId, this, number, kind, "sent");
            Context applicationContext = getApplicationContext();
            new Thread(new BackgroundTask(applicationContext, 2)).start();
        }
        finish();
    }

    /**
     * An empty number only closes the activity, an empty image path sends text only, and any other
     * path goes to FileLoadTask on a new thread together with this activity and the send
     * arguments.
     */
    public final void sendFromIntent(String number, int templateId, String text, String kind, String imagePath) {
        String numberExtra;
        NotificationManagerCompat notifier = NotificationManagerCompat.from(this);
        String stringExtra = getIntent().getStringExtra("num");
        if (stringExtra == null) {
            numberExtra = "";
        } else {
            numberExtra = stringExtra;
        }
        // The notification id is the extra's hash masked to 15 bits plus 7701, so it lies in
        // 7701..40468; an empty number hashes to 0 and gives 7701. It reads the "num" extra rather
        // than the number argument, which onCreate fills from that same extra.
        notifier.cancel(null, (numberExtra.hashCode() & 0x7fff) + 7701);
        if (number.length() == 0) {
            finish();
        } else if (imagePath.length() == 0) {
            sendMessage(number, templateId, text, kind, null);
        } else {
            new Thread(new FileLoadTask(getApplicationContext(), imagePath, this, number, templateId, text, kind)).start();
        }
    }

    /**
     * Parses the "list" extra as a JSON array of objects and shows the overlay layout for them;
     * with no items or an empty number it finishes instead.
     */
    public final void showMessageList() {
        try {
            if (loadingList) {
                return;
            }
            loadingList = true;
            String stringExtra = getIntent().getStringExtra("num");
            String number = stringExtra == null ? "" : stringExtra;
            boolean missed = getIntent().getBooleanExtra("missed", false);
            Object parsed;
            try {
                parsed = new JSONArray(getIntent().getStringExtra("list"));
            } catch (Throwable th) {
                // A parse failure becomes a Result failure, then a null array and an empty list,
                // which closes the activity below.
                parsed = ResultKt.createFailure(th);
            }
            JSONArray jsonArray = (JSONArray) (parsed instanceof Result.Failure ? null : parsed);
            List items;
            if (jsonArray == null) {
                items = CollectionsKt.emptyList();
            } else {
                IntRange until = RangesKt.until(0, jsonArray.length());
                ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(until, 10));
                items = list;
                Iterator it = until.iterator();
                while (it.hasNext()) {
                    // getJSONObject throws when an element is not an object; the outer catch
                    // rethrows that unchanged.
                    list.add(jsonArray.getJSONObject(((IntIterator) it).nextInt()));
                }
            }
            if (!items.isEmpty() && number.length() != 0) {
                // The "hint" flag and "sel" index, default 0, come straight from the intent; the
                // number and missed flag also go to CallbackSender.
                View buildLayout = CallbackOverlay.buildLayout(this, number, missed, items, getIntent().getBooleanExtra("hint", false), getIntent().getIntExtra("sel", 0), new ActivityActionTask(this, 0), new CallbackSender(this, number, missed));
                setContentView(buildLayout);
                return;
            }
            finish();
        } catch (Throwable th) {
            // sneakyThrow rethrows the same Throwable, checked or not, without wrapping it.
            throw sneakyThrow(th);
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra = getIntent().getStringExtra("list");
        String empty = "";
        // Without a "list" extra the activity sends at once using the extras, with defaults of
        // template 0, empty text, kind "call" and no image.
        if (stringExtra == null) {
            String numberExtra = getIntent().getStringExtra("num");
            String number = numberExtra == null ? "" : numberExtra;
            int templateId = getIntent().getIntExtra("tpl_id", 0);
            String textExtra = getIntent().getStringExtra("text");
            String text = textExtra == null ? "" : textExtra;
            String kindExtra = getIntent().getStringExtra("kind");
            String kind = kindExtra == null ? "call" : kindExtra;
            String imageExtra = getIntent().getStringExtra("image");
            sendFromIntent(number, templateId, text, kind, imageExtra == null ? "" : imageExtra);
            return;
        }
        NotificationManagerCompat notifier = NotificationManagerCompat.from(this);
        String numberExtra = getIntent().getStringExtra("num");
        // Same id formula as sendFromIntent, so either path clears the number's notification.
        notifier.cancel(null, ((numberExtra != null ? numberExtra : empty).hashCode() & 0x7fff) + 7701);
        // Without the overlay permission, ask the user to grant it first.
        if (!Settings.canDrawOverlays(this)) {
            ActivityActionTask laterAction = new ActivityActionTask(this, 1);
            ActivityActionTask confirmAction = new ActivityActionTask(this, 2);
            // The permission panel is built in code: a tinted full-screen frame around a rounded
            // white card with a label, a title, guide text and two buttons.
            FrameLayout root = new FrameLayout(this);
            root.setBackgroundColor(-1728053248);
            LinearLayout panel = new LinearLayout(this);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setBackground(CallbackOverlay.roundedRect(24.0F, Color.WHITE, this));
            panel.setPadding(CallbackOverlay.dpToPx(this, 22.0F), CallbackOverlay.dpToPx(this, 22.0F), CallbackOverlay.dpToPx(this, 22.0F), CallbackOverlay.dpToPx(this, 18.0F));
            panel.addView(CallbackOverlay.createActivityTextView(this, "📨 콜백문자", 13.0F, -16079980, true));
            TextView title = CallbackOverlay.createActivityTextView(this, "콜백문자를 사용하시려면\n'다른 앱 위에 표시'를 켜주세요", 18.0F, -15788003, true);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = CallbackOverlay.dpToPx(this, 6.0F);
            panel.addView(title, titleParams);
            TextView guide = CallbackOverlay.createActivityTextView(this, "다음 화면에서 [예시앱]를 찾아 켜고 뒤로 가기를 누르면 바로 보내기 창이 나와요.", 14.5F, -10786704, false);
            LinearLayout.LayoutParams guideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            guideParams.topMargin = CallbackOverlay.dpToPx(this, 10.0F);
            panel.addView(guide, guideParams);
            LinearLayout buttons = new LinearLayout(this);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            TextView laterButton = CallbackOverlay.createActivityTextView(this, "나중에", 16.0F, -12892080, true);
            laterButton.setGravity(Gravity.CENTER);
            laterButton.setBackground(CallbackOverlay.roundedRect(14.0F, -1117453, this));
            laterButton.setPadding(0, CallbackOverlay.dpToPx(this, 14.0F), 0, CallbackOverlay.dpToPx(this, 14.0F));
            laterButton.setOnClickListener(new DialogClickHandler(0, laterAction));
            TextView confirmButton = CallbackOverlay.createActivityTextView(this, "확인", 16.0F, Color.WHITE, true);
            confirmButton.setGravity(Gravity.CENTER);
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-13122411, -14571910});
            gradient.setCornerRadius(CallbackOverlay.dpToPx(this, 14.0F));
            confirmButton.setBackground(gradient);
            confirmButton.setPadding(0, CallbackOverlay.dpToPx(this, 14.0F), 0, CallbackOverlay.dpToPx(this, 14.0F));
            confirmButton.setOnClickListener(new DialogClickHandler(1, confirmAction));
            LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            laterParams.rightMargin = CallbackOverlay.dpToPx(this, 8.0F);
            buttons.addView(laterButton, laterParams);
            // Weights 1 and 1.6 give the confirm button about 62% of the row width left after the
            // 8dp margin, and the later button about 38%.
            buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.6F));
            LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonsParams.topMargin = CallbackOverlay.dpToPx(this, 18.0F);
            panel.addView(buttons, buttonsParams);
            // The card is the screen width minus 32dp, capped at 440dp; where dpToPx gives 96 for
            // 32 and 1320 for 440, a 1080px screen yields min(984, 1320) = 984px.
            int width = Math.min(getResources().getDisplayMetrics().widthPixels - CallbackOverlay.dpToPx(this, 32.0F), CallbackOverlay.dpToPx(this, 440.0F));
            root.addView(panel, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            setContentView(root);
        } else {
            // With the permission already granted, the list is shown at once.
            showMessageList();
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // The flag is cleared before rebuilding, so one resume rebuilds the list once.
        if (pendingReload) {
            pendingReload = false;
            showMessageList();
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Declared to return RuntimeException only so callers can write "throw sneakyThrow(th)";
        // it never returns, and the cast to T is unchecked and erased at run time.
        throw (T) thrown;
    }
}
