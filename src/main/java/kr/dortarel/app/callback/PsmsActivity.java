/*
 * Builds a scrolling settings screen in code for the PC text-sending feature: a header, a notes
 * box, a status line and a toggle button. updateState reads MemoUtils.isEnabled and
 * hasSendPermission and runs at the end of onCreate and again in every onResume, so the screen
 * follows changes made elsewhere. Button taps go to DialogClickHandler. When a permission result
 * with REQ_SEND arrives and the send permission is held, startSending(true) runs PsmsEnableTask on
 * a new thread with the application context and this activity.
 */
package kr.dortarel.app.callback;

import app.prisaren.DialogClickHandler;
import app.prisaren.PsmsEnableTask;

import util.MemoUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Settings screen for sending text messages written on the PC through this phone.
 */
public final class PsmsActivity extends Activity {

    // Colors
    public final int accent = 0xFF0AA394;
    /**
     * Text colors for titles and body text; accent is also the toggle background while sending is
     * off.
     */
    public final int textTitle = 0xFF0F181D;
    public final int textSub = 0xFF5B6B73;

    /**
     * Both views are created in onCreate, and updateState writes to them, so it must not run
     * before onCreate has set them.
     */
    public TextView stateTv;
    public TextView btn;

    /**
     * Converts dp to pixels with the current display density; 12 dp at density 2.0 gives 24 px,
     * and the int cast drops any fraction.
     */
    public final int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    public final void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Only the REQ_SEND request is handled; other codes just reach super.
        if (code == REQ_SEND) {
            // Turn sending on only once the send permission is granted
            if (MemoUtils.hasSendPermission(this)) {
                startSending(true);
            } else {
                Toast.makeText(this,
                        "\ubb38\uc790 \ubcf4\ub0b4\uae30 \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud574\uc57c \ucf24 \uc218 \uc788\uc5b4\uc694",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateState();
    }

    /** Shows whether sending is on and updates the toggle button. */
    public final void updateState() {
        // Both the enabled flag and the send permission are needed; enabled without permission is
        // shown as off.
        boolean running = MemoUtils.isEnabled(this) && MemoUtils.hasSendPermission(this);
        stateTv.setText(running
                ? "\u2705 \ucf1c\uc838 \uc788\uc5b4\uc694 \u00b7 PC\uc5d0\uc11c \ubcf4\ub0b8 \ubb38\uc790\ub97c \uc774 \ud734\ub300\ud3f0\uc73c\ub85c \ubcf4\ub0b4\uc694"
                : "\u23f8 \uaebc\uc838 \uc788\uc5b4\uc694");
        // The button label and color flip with the same running value, so text and look always
        // match the status line.
        btn.setText(running ? "\ub044\uae30" : "\ub3d9\uc758\ud558\uace0 \ucf1c\uae30");
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(running ? 0xFF8A989F : accent); // gray while on, accent while off
        // A new drawable is made on every call, so each state change replaces the background.
        bg.setCornerRadius(dp(12f));
        btn.setBackground(bg);
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQ_SEND = 7821;

    /** Turns sending on or off on a background thread. */
    public final void startSending(final boolean showDoneToast) {
        final android.content.Context app = getApplicationContext();
        // showDoneToast is passed through to PsmsEnableTask; the permission path passes true.
        new Thread(new PsmsEnableTask(app, this, showDoneToast)).start();
    }

    public final TextView createLabel(String text, float sizeSp, int color, boolean bold) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // Bold is applied on top of the view's current typeface instead of replacing it.
        if (bold) tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        // Adds 25% extra line spacing, no fixed extra height.
        tv.setLineSpacing(0, 1.25f);
        return tv;
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(20f), dp(24f), dp(20f), dp(24f));
        body.setBackgroundColor(Color.WHITE);

        // Header
        body.addView(createLabel("\ud83d\udce4 PC \ubb38\uc790 \ubc1c\uc1a1", 22f, textTitle, true));
        TextView lead = createLabel("\ud574\ub791 \ud648\ud398\uc774\uc9c0(PC)\uc5d0\uc11c \ubcf4\ub0b8 \ubb38\uc790\ub97c \uc774 \ud734\ub300\ud3f0\uc758 \ubb38\uc790\ub85c \uc790\ub3d9\uc73c\ub85c \ubcf4\ub0b4\uc694. \ub0b4 \ud734\ub300\ud3f0 \uc694\uae08\uc81c\uc758 \ubb38\uc790\ub85c \ub098\uac00\uc11c \ubb38\uc790 \ube44\uc6a9\uc774 \ub530\ub85c \ub4e4\uc9c0 \uc54a\uc544\uc694.",
                15f, textSub, false);
        lead.setPadding(0, dp(8f), 0, dp(14f));
        body.addView(lead);

        // How it works box
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(14f), dp(12f), dp(14f), dp(12f));
        GradientDrawable boxBg = new GradientDrawable();
        boxBg.setColor(0xFFF2FBF9);
        boxBg.setCornerRadius(dp(12f));
        box.setBackground(boxBg);
        // Each note becomes its own label inside the tinted box, with 3 dp above and below.
        String[] notes = new String[]{
                "\u2022 \uac19\uc740 \ud574\ub791 \uc544\uc774\ub514\ub85c \ub85c\uadf8\uc778\ud55c PC\uc5d0\uc11c \ubcf4\ub0b8 \ubb38\uc790\ub9cc \ubcf4\ub0b4\uc694.",
                "\u2022 \uba87 \ucd08 \uac04\uaca9\uc73c\ub85c \ud55c \ud1b5\uc529 \ubcf4\ub0b4\uc694. \ubcf4\ub0b4\ub294 \ub3d9\uc548 \uc54c\ub9bc\uc904\uc5d0 \uc9c4\ud589 \uc0c1\ud669\uacfc [\uc7a0\uae50 \uba48\ucda4] [\uadf8\ub9cc \ubcf4\ub0b4\uae30]\uac00 \ubcf4\uc5ec\uc694.",
                "\u2022 \ubcf4\ub0b8 \uacb0\uacfc(\uc131\uacf5\u00b7\uc2e4\ud328\u00b7\uc0ac\uc720)\ub294 PC \ubc1c\uc1a1\ub0b4\uc5ed\uc5d0\uc11c \ubcfc \uc218 \uc788\uc5b4\uc694.",
                "\u2022 \ubb38\uc790 \ub0b4\uc6a9\u00b7\ubc1b\ub294 \uc0ac\ub78c \ubc88\ud638\ub294 \ubc1c\uc1a1\uc5d0\ub9cc \uc4f0\uace0 \ub2e4\ub978 \uacf3\uc5d0 \ubcf4\ub0b4\uac70\ub098 \uc774 \ud734\ub300\ud3f0 \ubb38\uc790\ud568\uc744 \uc77d\uc9c0 \uc54a\uc544\uc694.",
                "\u2022 \uc0ac\uc9c4 \ubb38\uc790\ub294 \ubcf4\ub0bc \uc218 \uc5c6\uc5b4\uc694 (\ud734\ub300\ud3f0 \uc815\ucc45). \uc0ac\uc9c4 \ubb38\uc790\ub294 PC\uc5d0\uc11c [\ubb38\uc790 \uc5c5\uccb4\ub85c(\uc720\ub8cc)]\ub97c \uace8\ub77c \uc8fc\uc138\uc694.",
                "\u2022 \uad11\uace0 \ubb38\uc790\ub294 \ubc24 9\uc2dc ~ \uc544\uce68 8\uc2dc\uc5d0 \ubcf4\ub0b4\uc9c0 \uc54a\uc544\uc694 (\uc815\ubcf4\ud1b5\uc2e0\ub9dd\ubc95)."
        };
        for (String s : notes) {
            TextView t = createLabel(s, 14f, textTitle, false);
            t.setPadding(0, dp(3f), 0, dp(3f));
            box.addView(t);
        }
        body.addView(box);

        // Status
        stateTv = createLabel("", 15f, textTitle, true);
        stateTv.setPadding(0, dp(18f), 0, dp(10f));
        body.addView(stateTv);

        // Toggle button
        btn = createLabel("", 16f, Color.WHITE, true);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0, dp(14f), 0, dp(14f));
        // DialogClickHandler gets 2 and this activity.
        btn.setOnClickListener(new DialogClickHandler(2, this));
        // Full width of the body, with height from its padding and text.
        body.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tip = createLabel("\ud83d\udca1 \ubc30\ud130\ub9ac '\uc81c\ud55c \uc5c6\uc74c'\uc73c\ub85c \ub450\uba74 \ud654\uba74\uc774 \uaebc\uc838 \uc788\uc5b4\ub3c4 \ubc14\ub85c \ubcf4\ub0b4\uc694. (\uc571 \u00b7 \ucf5c\ubc31\ubb38\uc790 \uc124\uc815\uc758 \ud83d\udd0b \ub2e8\uacc4)",
                13f, textSub, false);
        tip.setPadding(0, dp(14f), 0, 0);
        body.addView(tip);

        // White status bar with dark icons
        getWindow().setStatusBarColor(Color.WHITE);
        // The OR keeps the flags already set and adds dark status-bar icons to go with the white
        // bar.
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        ScrollView sc = new ScrollView(this);
        // fitsSystemWindows insets the content so it is not drawn under the status bar.
        sc.setFitsSystemWindows(true);
        sc.setBackgroundColor(Color.WHITE);
        sc.addView(body);
        setContentView(sc);

        // The first render of state once every view exists; onResume calls it again right after.
        updateState();
    }
}
