package kr.dortarel.app.callback;

import app.card.CardImageUtils;

import app.prisaren.ActionClickListener2;
import app.prisaren.CardRequest;
import app.prisaren.ConfirmDeleteTask;
import app.prisaren.MemoCardResizer;
import app.prisaren.MemoEditTask;
import app.prisaren.MemoFetchTask;
import app.prisaren.MemoLayoutMapper;
import app.prisaren.MemoRepository;
import app.prisaren.MemoTask;
import app.prisaren.MemoTask2;
import app.prisaren.MemoViewClick;
import app.prisaren.WebViewCompat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The memo screen of one phone number, opened from the call memo notifications with extra "num":
 * name, number, business card and memo history, with a note typed during the call that is saved
 * when the screen closes or the call ends.
 */
public final class MemoActivity extends Activity {
    // The open screen, for saves made elsewhere and for the call end.
    public static WeakReference<MemoActivity> instanceRef;
    public final int accentColor = 0xFF0AA394;
    // The caller's number as digits, and its memo key.
    public String phoneNumber = "";
    public String number = "";
    public JSONObject memo;
    public TextView titleView;
    public View nameRow;
    public EditText nameInput;
    public LinearLayout histBox;
    public ImageView cardImage;
    public EditText memoInput;
    public LinearLayout cardBox;
    public final Function1 lp = new MemoLayoutMapper(0, this);

    public final int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public final TextView makeButton(String label, Function0 action) {
        TextView button = new TextView(this);
        button.setText(label);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextColor(accentColor);
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x220AA394);
        background.setCornerRadius(dp(10.0F));
        button.setBackground(background);
        button.setPadding(dp(14.0F), dp(8.0F), dp(14.0F), dp(8.0F));
        button.setOnClickListener(new ActionClickListener2(action, 1));
        return button;
    }

    private TextView label(String text, float size, int color) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        tv.setTextColor(color);
        return tv;
    }

    /** Rebuilds the title, the card and the history from memo. */
    public final void render() {
        JSONObject m = this.memo;
        String name = m != null ? m.optString("name") : "";
        titleView.setText(m == null ? "📒 불러오는 중…" : "📒 " + (name.length() > 0 ? name : "이름 없음"));

        cardBox.removeAllViews();
        cardImage = null;
        Bitmap card = CardImageUtils.loadCardBitmap(this, number);
        if (card != null) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(card);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The height is a share of the screen, set from the card menu or by dragging.
            int height = (int) (MemoRepository.getPrefs(this).getFloat("memo_card_h", 0.3F) * getResources().getDisplayMetrics().heightPixels);
            cardBox.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            image.setOnClickListener(new ActionClickListener2(new MemoTask(this, 3), 2));
            cardImage = image;
            TextView handle = label("═══", 14.0F, 0xFF9E9E9E);
            handle.setGravity(Gravity.CENTER);
            handle.setOnTouchListener(new MemoCardResizer(new Ref.FloatRef(), new Ref.IntRef(), this, handle));
            cardBox.addView(handle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(28.0F)));
        }

        histBox.removeAllViews();
        if (m == null) {
            return;
        }
        if (m.has("_err")) {
            histBox.addView(label("⚠ 메모를 불러오지 못했어요 · " + m.optString("_err"), 14.0F, 0xFFD32F2F), (LinearLayout.LayoutParams) lp.invoke(8.0F));
            histBox.addView(makeButton("🔄 다시 불러오기", new MemoTask(this, 1)), (LinearLayout.LayoutParams) lp.invoke(6.0F));
        }
        JSONArray items = m.optJSONArray("items");
        int count = items != null ? items.length() : 0;
        if (count == 0) {
            histBox.addView(label("아직 메모가 없어요", 14.0F, 0xFF757575), (LinearLayout.LayoutParams) lp.invoke(12.0F));
        }
        for (int i = 0; i < count; i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // "yyyy-MM-dd HH:mm" shows as "MM/dd HH:mm", as in the call notification.
            String at = item.optString("at");
            if (at.length() >= 10) {
                at = at.substring(5, 10).replace('-', '/') + (at.length() >= 16 ? " " + at.substring(11, 16) : "");
            }
            String kind = item.optString("kind");
            String mark = kind.equals("ai") || kind.equals("share") ? "🤖" : kind.equals("voice") ? "🎤" : "✏️";
            histBox.addView(label(at + " " + mark, 12.0F, 0xFF757575), (LinearLayout.LayoutParams) lp.invoke(12.0F));
            // The body holds the item text alone: the inline editor starts from it.
            TextView body = label(item.optString("body"), 15.0F, 0xFF212121);
            body.setOnClickListener(new ActionClickListener2(new MemoEditTask(this, i, body), 2));
            histBox.addView(body, (LinearLayout.LayoutParams) lp.invoke(2.0F));
            LinearLayout actions = new LinearLayout(this);
            actions.setGravity(Gravity.END);
            actions.addView(makeButton("🗑 삭제", new ConfirmDeleteTask(this, i)));
            histBox.addView(actions, (LinearLayout.LayoutParams) lp.invoke(4.0F));
        }
    }

    public final void reload() {
        new Thread(new CardRequest(getApplicationContext(), this, 0)).start();
    }

    public final void toggleNameRow() {
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        if (nameRow.getVisibility() == View.VISIBLE) {
            nameRow.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        } else {
            nameRow.setVisibility(View.VISIBLE);
            nameInput.setText(memo != null ? memo.optString("name", "") : "");
            nameInput.requestFocus();
            imm.showSoftInput(nameInput, 0);
        }
    }

    /** Saves the typed note; the result only shows as a toast, so it may come after finish. */
    public final void saveMemo() {
        if (memoInput == null) {
            return;
        }
        String text = memoInput.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        memoInput.setText("");
        new Thread(new MemoFetchTask(0, getApplicationContext(), number, MemoRepository.maskNumber(phoneNumber), text)).start();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instanceRef = new WeakReference<>(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WebViewCompat.showOverLockScreen(this);
        }
        phoneNumber = MemoRepository.normalizePhoneNumber(getIntent().getStringExtra("num"));
        number = MemoRepository.memoKey(phoneNumber);
        if (number.length() == 0) {
            finish();
            return;
        }
        memo = MemoRepository.loadCachedMemo(this, number);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(18.0F), dp(18.0F), dp(18.0F), dp(12.0F));

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = label("", 19.0F, 0xFF212121);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setOnClickListener(new MemoViewClick(this, 0));
        header.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        TextView rename = label("✏️ 이름", 13.0F, accentColor);
        rename.setPadding(dp(8.0F), dp(6.0F), dp(8.0F), dp(6.0F));
        rename.setOnClickListener(new MemoViewClick(this, 1));
        header.addView(rename);
        header.addView(makeButton("📇 명함", new MemoTask(this, 3)));
        root.addView(header);
        root.addView(label(MemoRepository.maskNumber(phoneNumber), 14.0F, 0xFF616161), (LinearLayout.LayoutParams) lp.invoke(2.0F));

        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setVisibility(View.GONE);
        nameInput = new EditText(this);
        nameInput.setHint("고객 이름");
        nameInput.setSingleLine(true);
        row.addView(nameInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        TextView saveName = label("저장", 15.0F, accentColor);
        saveName.setPadding(dp(12.0F), dp(8.0F), dp(12.0F), dp(8.0F));
        saveName.setOnClickListener(new MemoViewClick(this, 2));
        row.addView(saveName);
        nameRow = row;
        root.addView(row, (LinearLayout.LayoutParams) lp.invoke(6.0F));

        cardBox = new LinearLayout(this);
        cardBox.setOrientation(LinearLayout.VERTICAL);
        root.addView(cardBox, (LinearLayout.LayoutParams) lp.invoke(8.0F));

        histBox = new LinearLayout(this);
        histBox.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(histBox);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F);
        scrollParams.topMargin = dp(8.0F);
        root.addView(scroll, scrollParams);

        memoInput = new EditText(this);
        memoInput.setHint("통화하면서 메모…");
        memoInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        memoInput.setMinLines(2);
        memoInput.setMaxLines(6);
        root.addView(memoInput, (LinearLayout.LayoutParams) lp.invoke(8.0F));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        buttons.addView(makeButton("💾 저장하고 닫기", new MemoTask(this, 0)));
        root.addView(buttons, (LinearLayout.LayoutParams) lp.invoke(8.0F));

        setContentView(root);
        render();
        reload();
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CardImageUtils.PICK_REQUEST && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), "📇 AI가 명함을 읽는 중…", Toast.LENGTH_SHORT).show();
            new Thread(new MemoTask2(getApplicationContext(), data, this)).start();
        }
    }

    @Override // android.app.Activity
    public final void onBackPressed() {
        // Back keeps the typed note, as the close button does.
        saveMemo();
        super.onBackPressed();
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        if (instanceRef != null && instanceRef.get() == this) {
            instanceRef = null;
        }
        super.onDestroy();
    }
}
