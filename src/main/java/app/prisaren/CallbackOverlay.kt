/*
 * Shows a full-screen system overlay window that asks whether to send a callback text after a
 * call, built from a list of JSON options. show adds at most one overlay at a time through
 * WindowManager and records it in overlayView; any request that arrives while one is showing goes
 * into pendingQueue together with its onTaskId. buildLayout builds the dimmed root and its card,
 * and a single Ref.IntRef selection index links the option chips, the preview text, the photo hint
 * and the send button through highlightSelected. dismiss removes a view and, only when it is the
 * tracked overlay, clears overlayView and drains the queue in one of two ways depending on whether
 * an action was sent. canDrawOverlays checks Settings first, then AppOps, to report whether the
 * overlay permission is granted.
 */
package app.prisaren

import android.app.AppOpsManager
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import kr.dortarel.app.callback.CallbackSendActivity

import org.json.JSONObject

import kotlin.jvm.internal.Ref

object CallbackOverlay {

    /**
     * ARGB colour constants; the toInt() conversion keeps the full 32-bit pattern, so alpha 0xFF
     * becomes a negative Int as Android expects.
     */
    private const val WHITE = 0xFFFFFFFF.toInt()
    private const val ACCENT = 0xFF0AA394.toInt()
    private const val TEXT_PRIMARY = 0xFF0F181D.toInt()
    private const val TEXT_SUB = 0xFF5B6870.toInt()
    private const val CARD_BG = 0xFFEEF0F3.toInt()

    @JvmField
    var overlayView: View? = null

    /** Overlays requested while another one is showing, with their callbacks. */
    val pendingQueue = ArrayDeque<Pair<() -> Any?, () -> Any?>>()

    @JvmStatic
    fun show(context: Context, phone: String, missed: Boolean, options: ArrayList<JSONObject>, groupSending: Boolean, onTaskId: MissedCallNotifier) {
        // The WindowManager is fetched before the queue check but is only used when the overlay is
        // actually added.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // Queue if overlay already showing
        if (overlayView != null) {
            // While an overlay is up, the request is stored as a DeferredNotifyTask paired with
            // onTaskId, and nothing is drawn; dismiss later picks up either the pair or just its
            // second element.
            pendingQueue.addLast(
                Pair(
                    DeferredNotifyTask(context, phone, missed, options, groupSending, onTaskId),
                    onTaskId
                )
            )
            return
        }

        // An empty mutable holder from the Kotlin runtime, so RootViewDetacher and
        // CallbackLauncher can receive a reference before the view they relate to exists.
        val holder = Ref.ObjectRef<View>()

        val closeAction = RootViewDetacher(wm, holder)

        val sendAction = CallbackLauncher(context, wm, holder, phone, missed)
        val view = buildLayout(context, phone, missed, options, groupSending, 0, closeAction, sendAction)
        // The holder is filled right after the layout is built, which happens before the window is
        // added and before any click can occur.
        holder.element = view

        // The window is full screen and translucent so the scrim covers everything.
        // TYPE_APPLICATION_OVERLAY is required from Android O; older releases fall back to
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE is not set, so the window can take key focus.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else
                @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        )

        wm.addView(view, params)
        // overlayView is assigned only after addView returns, so if addView throws, the guard
        // stays null and later requests are not queued.
        overlayView = view
        // Focus is requested so that key events are delivered to the root view, which was made
        // focusable in touch mode.
        view.requestFocus()
    }

    @JvmStatic
    fun buildLayout(
        context: Context,
        num: String,
        missed: Boolean,
        options: List<JSONObject>,
        groupSending: Boolean,
        startIndex: Int,
        onClose: () -> Any?,
        onSend: (JSONObject, String) -> Any?
    ): BackKeyLayout {
        // Clamps the starting index into the options range; for example, startIndex 5 with 3
        // options gives 2, and -1 gives 0. The same IntRef is shared by the chip listeners, the
        // send button and highlightSelected.
        val selectedIndex = Ref.IntRef().apply { element = startIndex.coerceIn(0, options.size - 1) }

        val root = BackKeyLayout(context, onClose)
        // The alpha byte 0x99 (about 60%) over black dims whatever is behind the overlay.
        root.setBackgroundColor(0x99000000.toInt())
        root.isFocusableInTouchMode = true

        // Card
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = roundedRect(24f, WHITE, context)
            setPadding(context.dpToPx(20f), context.dpToPx(20f), context.dpToPx(20f), context.dpToPx(16f))
            elevation = context.dpToPx(12f).toFloat()
            // A clickable card consumes taps inside itself, so only taps outside the card reach
            // the root's touch listener.
            isClickable = true
        }
        val lp = LayoutParamsMapper(context, 0)

        // --- Header badge ---
        val header = createTextView(context, "📨 콜백문자", 13f, ACCENT, true)
        card.addView(header)

        // --- Title ---
        val title = createTextView(context, "콜백문자를 보내시겠습니까?", 19f, TEXT_PRIMARY, true)
        card.addView(title, lp.toLayoutParams(4f))

        // --- Subtitle ---
        val kindKr = if (missed) "📵 부재중 전화 · " else "📞 통화 종료 · "
        // Only a masked form of the number from MemoRepository.maskNumber is shown, prefixed by a
        // label that differs for missed calls and ended calls.
        val subtitle = createTextView(context, kindKr + MemoRepository.maskNumber(num), 14.5f, TEXT_SUB, false)
        card.addView(subtitle, lp.toLayoutParams(4f))

        // --- Group badge ---
        if (groupSending) {
            // The group badge always takes its title from the first option, whichever option is
            // selected.
            val badge = createTextView(context, "🎯 ${options[0].optString("title")} 홈페이지에서 온 전화예요", 13.5f, 0xFF1D7D5C.toInt(), true)
            badge.background = roundedRect(10f, 0xFFE3F6EE.toInt(), context)
            badge.setPadding(context.dpToPx(10f), context.dpToPx(6f), context.dpToPx(10f), context.dpToPx(6f))
            card.addView(badge, lp.toLayoutParams(10f))
        }

        // --- Preview area ---
        val previewText: TextView = createTextView(context, "", 14f, 0xFF2B2B2B.toInt(), false)
        previewText.setLineSpacing(0f, 1.25f)

        // --- MMS hint ---
        val mmsHint = createTextView(context, "📷 사진도 같이 보내요", 12.5f, 0xFF3A86D8.toInt(), true)

        // --- Options ---
        val chips = ArrayList<TextView>()
        // Chips appear only when there is more than one option; with a single option,
        // selectedIndex stays at that option and only the preview shows.
        if (options.size > 1) {
            val optLabel = createTextView(context, "어느 현장 문의였나요?", 13.5f, TEXT_SUB, true)
            card.addView(optLabel, lp.toLayoutParams(14f))

            val chipRow = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            options.forEachIndexed { i, opt ->
                val chip = createTextView(context, opt.optString("title"), 14f, TEXT_PRIMARY, true).apply {
                    setPadding(context.dpToPx(14f), context.dpToPx(8f), context.dpToPx(14f), context.dpToPx(8f))
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    maxWidth = context.dpToPx(160f)
                    // Each chip captures its own index i. A click writes i into the shared index
                    // and re-applies the styling and preview for every chip.
                    setOnClickListener {
                        selectedIndex.element = i
                        highlightSelected(chips, previewText, selectedIndex, mmsHint, options, context, missed)
                    }
                }
                chips.add(chip)
                chipRow.addView(chip, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { rightMargin = context.dpToPx(6f) })
            }

            val chipScroll = HorizontalScrollView(context).apply {
                isHorizontalScrollBarEnabled = false
                addView(chipRow)
            }
            card.addView(chipScroll, lp.toLayoutParams(6f))
        }

        // --- Preview container ---
        val previewContainer = ScrollView(context).apply {
            background = roundedRect(16f, CARD_BG, context)
            setPadding(context.dpToPx(14f), context.dpToPx(12f), context.dpToPx(14f), context.dpToPx(12f))
            addView(previewText)
        }
        // For example, a 2000 px tall screen caps the preview at 720 px; longer texts scroll
        // inside the ScrollView.
        val maxPreviewH = (context.resources.displayMetrics.heightPixels * 0.36).toInt()
        card.addView(previewContainer, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = context.dpToPx(12f) })
        // The listener stays registered and runs on every layout pass; once the height equals the
        // cap, the condition is false and no further layout is requested.
        previewContainer.viewTreeObserver.addOnGlobalLayoutListener {
            if (previewContainer.height > maxPreviewH) {
                previewContainer.layoutParams.height = maxPreviewH
                previewContainer.requestLayout()
            }
        }

        // --- MMS hint ---
        card.addView(mmsHint, lp.toLayoutParams(8f))

        // --- Buttons ---
        val btnRow = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

        val btnDismiss = createTextView(context, "닫기", 16f, 0xFF3B4850.toInt(), true).apply {
            gravity = Gravity.CENTER
            background = roundedRect(14f, 0xFFEEF2F3.toInt(), context)
            setPadding(0, context.dpToPx(14f), 0, context.dpToPx(14f))
            // The close button calls the same onClose that was handed to BackKeyLayout, so a tap
            // here and the root's key handling share one action.
            setOnClickListener { onClose() }
        }

        val btnSend = createTextView(context, "💬 보내기", 16f, WHITE, true).apply {
            gravity = Gravity.CENTER
            val gd = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(0xFF2CC2B0.toInt(), ACCENT)).apply {
                cornerRadius = context.dpToPx(14f).toFloat()
            }
            background = gd
            setPadding(0, context.dpToPx(14f), 0, context.dpToPx(14f))
            setOnClickListener {
                // The send button reads the shared index at tap time, so it sends whichever option
                // was highlighted last. It picks the same key the preview uses; optString gives an
                // empty string if that key is absent.
                val opt = options[selectedIndex.element]
                onSend(opt, opt.optString(if (missed) "text_missed" else "text"))
            }
        }

        btnRow.addView(btnDismiss, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            rightMargin = context.dpToPx(8f)
        })
        // Weights 1 and 1.6 split the row after the 8dp margin: the close button gets about 38%
        // and send about 62%.
        btnRow.addView(btnSend, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.6f))
        card.addView(btnRow, lp.toLayoutParams(16f))

        // --- Hint text ---
        val hint = createTextView(context, "문자앱이 열리면 전송 버튼을 한 번 더 눌러주세요", 12f, TEXT_SUB, false).apply {
            gravity = Gravity.CENTER
        }
        card.addView(hint, lp.toLayoutParams(10f))

        // Card sizing: screen width minus 32dp, capped at 440dp.
        val screenW = context.resources.displayMetrics.widthPixels
        // For example, a 1080 px wide screen at density 3 gives min(1080 − 96, 1320) = 984 px. On
        // wider screens the 440dp cap applies. dpToPx truncates, so fractional pixels are dropped.
        val cardW = minOf(screenW - context.dpToPx(32f), context.dpToPx(440f))
        root.addView(card, FrameLayout.LayoutParams(cardW, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        root.setOnTouchListener(TouchConsumer())

        // Initial highlight
        highlightSelected(chips, previewText, selectedIndex, mmsHint, options, context, missed)
        return root
    }

    @JvmStatic
    fun highlightSelected(
        chips: ArrayList<TextView>,
        previewText: TextView,
        selectedIndex: Ref.IntRef,
        mmsHint: TextView,
        options: List<JSONObject>,
        context: Context,
        missed: Boolean
    ) {
        // The loop re-colours every chip on each call, so exactly one chip carries the gradient
        // and the rest fall back to the grey pill.
        chips.forEachIndexed { i, chip ->
            chip.background = if (i == selectedIndex.element) {
                GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(0xFF2CC2B0.toInt(), ACCENT)).apply {
                    // A 99dp radius turns any chip shorter than about 198dp into a full pill
                    // shape.
                    cornerRadius = context.dpToPx(99f).toFloat()
                }
            } else {
                roundedRect(99f, 0xFFEEF2F3.toInt(), context)
            }
            chip.setTextColor(if (i == selectedIndex.element) WHITE else 0xFF3B4850.toInt())
        }
        previewText.text = options[selectedIndex.element].optString(if (missed) "text_missed" else "text")
        // optBoolean returns false when "mms" is missing, so the photo hint is hidden unless an
        // option explicitly enables it.
        mmsHint.visibility = if (options[selectedIndex.element].optBoolean("mms")) View.VISIBLE else View.GONE
    }

    fun createTextView(context: Context, text: String, sp: Float, color: Int, bold: Boolean): TextView {
        return TextView(context).apply {
            this.text = text
            // textSize is interpreted in sp, so the values passed in scale with the user's font
            // setting.
            textSize = sp
            setTextColor(color)
            if (bold) typeface = android.graphics.Typeface.DEFAULT_BOLD
        }
    }

    @JvmStatic
    fun canDrawOverlays(c: Context): Boolean {
        val sdk = Build.VERSION.SDK_INT
        // The Settings check comes first; the AppOps fallback only runs when Settings reports no
        // permission.
        if (android.provider.Settings.canDrawOverlays(c)) return true

        @Suppress("TooGenericExceptionCaught")
        return try {
            val mgr = c.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            if (sdk >= Build.VERSION_CODES.Q) {
                // Q and later use unsafeCheckOpNoThrow and older releases use the deprecated
                // checkOpNoThrow. Either way, only MODE_ALLOWED counts as granted, and any
                // exception yields false.
                mgr.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), c.packageName) == AppOpsManager.MODE_ALLOWED
            } else {
                @Suppress("DEPRECATION")
                mgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), c.packageName) == AppOpsManager.MODE_ALLOWED
            }
        } catch (ignored: Exception) { false }
    }

    @JvmStatic
    fun dismiss(wm: WindowManager, view: View, actionSent: Boolean) {
        // runCatching swallows a failed removal, such as a view that is already detached, so the
        // state below is still updated.
        runCatching { wm.removeView(view) }
        // The identity check ensures that dismissing a stale or unrelated view neither clears the
        // guard nor starts queued work.
        if (overlayView === view) {
            overlayView = null
            // After a send, run every queued callback on its own thread;
            // otherwise hand the next queued entry to the main thread after a short delay.
            if (actionSent) {
                while (!pendingQueue.isEmpty()) {
                    val p = pendingQueue.removeFirst().second
                    // Each entry spawns a separate thread and the queue ends empty; only the
                    // onTaskId half of each pair is run, and the DeferredNotifyTask halves are
                    // discarded.
                    Thread(TaskRunnable(0, p)).start()
                }
            } else {
                val next = if (pendingQueue.isEmpty()) null else pendingQueue.removeFirst()
                if (next != null) {
                    // Only one entry leaves the queue per dismissal; the rest wait for the next
                    // dismiss of the tracked overlay.
                    Handler(Looper.getMainLooper()).postDelayed(TaskRunnable(1, next), 350)
                }
            }
        }
    }

    @JvmStatic
    fun createActivityTextView(
        context: CallbackSendActivity,
        text: String,
        sp: Float,
        color: Int,
        bold: Boolean
    ): TextView {
        return TextView(context).apply {
            this.text = text
            textSize = sp
            setTextColor(color)
            // This text view differs from createTextView only by a 1.3 line spacing multiplier and
            // by taking a CallbackSendActivity as its context.
            setLineSpacing(0f, 1.3f)
            if (bold) typeface = android.graphics.Typeface.DEFAULT_BOLD
        }
    }

    // Helpers
    @JvmStatic
    fun Context.dpToPx(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

    /**
     * The cast assumes LayoutParamsMapper returns LinearLayout.LayoutParams for a dp value; any
     * other type would throw ClassCastException when a view is added.
     */
    private fun LayoutParamsMapper.toLayoutParams(dp: Float) = invoke(dp) as LinearLayout.LayoutParams

    @JvmStatic
    fun roundedRect(radiusDp: Float, color: Int, context: Context): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            // The radius is given in dp and converted to whole pixels, so the corners look the
            // same across screen densities.
            cornerRadius = context.dpToPx(radiusDp).toFloat()
        }
    }


}
