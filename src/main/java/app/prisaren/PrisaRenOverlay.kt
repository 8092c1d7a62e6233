package app.prisaren

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import org.json.JSONObject

import kotlin.jvm.internal.Ref

/**
 * The call memo: the ringing popup (through MemoNotifier), and the memo window shown over other
 * apps after a call, with its list, inputs, pill, drag, countdown and callback sheet.
 */
object PrisaRenOverlay {

    private const val WHITE = 0xFFFFFFFF.toInt()
    private const val ACCENT = 0xFF0AA394.toInt()
    private const val TEXT_PRIMARY = 0xFF0F181D.toInt()
    private const val TEXT_SUB = 0xFF5B6870.toInt()
    private const val CARD_BG = 0xFFEEF0F3.toInt()
    private const val COUNTDOWN = 10

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    @Volatile
    var pendingMemo = ""

    @JvmField
    @Volatile
    var pendingSummary = ""

    @JvmField
    var callKey = ""

    @JvmField
    var phoneNumber = ""

    @JvmField
    var memoData: JSONObject? = null

    @JvmField
    var rootView: TouchFrameLayout? = null

    @JvmField
    var cardLayout: LinearLayout? = null

    @JvmField
    var promptCard: LinearLayout? = null

    @JvmField
    var bodyLayout: LinearLayout? = null

    @JvmField
    var titleView: TextView? = null

    @JvmField
    var nameRow: LinearLayout? = null

    @JvmField
    var nameInput: EditText? = null

    @JvmField
    var memoInput: EditText? = null

    @JvmField
    var toggleView: TextView? = null

    @JvmField
    var collapsed = false

    @JvmField
    var countdownSeconds = 0

    private var listLayout: LinearLayout? = null
    private var subtitleView: TextView? = null
    private var closeButton: TextView? = null
    private var countdownTick: Runnable? = null

    /** 통화 메모를 쓸지 — 기기 설정 memo_on, 없으면 켜짐 */
    @JvmStatic
    fun isMemoEnabled(c: Context): Boolean = MemoRepository.getPrefs(c).getBoolean("memo_on", true)

    /**
     * The phone rings: remember the number until the call ends, post the memo popup as loading,
     * keep it up while it rings, and fetch the memo (call=1) to fill it.
     */
    @JvmStatic
    fun onMemoReceived(ctx: Context, number: String) {
        val app = ctx.applicationContext
        if (!isMemoEnabled(app)) return
        val key = MemoRepository.memoKey(number)
        if (key.isEmpty()) return
        // CallScreen and PhoneStateReceiver both report the same ring.
        if (MemoNotifier.active && number == MemoNotifier.currentNum) return
        pendingMemo = number
        pendingSummary = key
        val now = System.currentTimeMillis()
        MemoRepository.getPrefs(app).edit().putString("memo_pend", number).putLong("memo_pend_at", now).apply()
        MemoNotifier.appContext = app
        MemoNotifier.paused = false
        MemoNotifier.active = true
        MemoNotifier.lastShownAt = now
        MemoNotifier.showMemoForCall(number, JSONObject().put("_loading", true), app)
        MemoNotifier.mainHandler.removeCallbacks(MemoNotifier.hideTask)
        MemoNotifier.mainHandler.postDelayed(MemoNotifier.hideTask, 6000)
        runInBackground(app, number, key, true)
    }

    /**
     * The call ended (or an outgoing call was found): hand the pending number to the memo window.
     * Any thread; the window itself is opened on the main thread.
     */
    @JvmStatic
    fun flushPendingMemo(ctx: Context) {
        val app = ctx.applicationContext
        var num = pendingMemo
        var key = pendingSummary
        pendingMemo = ""
        pendingSummary = ""
        val prefs = MemoRepository.getPrefs(app)
        if (num.isEmpty()) {
            val saved = prefs.getString("memo_pend", "") ?: ""
            if (saved.isNotEmpty() && System.currentTimeMillis() - prefs.getLong("memo_pend_at", 0) < 10 * 60_000L) {
                num = saved
            }
            key = MemoRepository.memoKey(num)
        }
        prefs.edit().remove("memo_pend").remove("memo_pend_at").apply()
        if (num.isEmpty() || key.isEmpty() || !isMemoEnabled(app)) return
        prefs.edit().putString("sum_num", num).putLong("sum_at", System.currentTimeMillis()).apply()
        MemoRepository.addRecent(app, num)
        val keyRef = Ref.ObjectRef<String>().apply { element = key }
        val numRef = Ref.ObjectRef<String>().apply { element = num }
        mainHandler.post(MemoTask2(keyRef, app, numRef))
    }

    @JvmStatic
    fun runInBackground(ctx: Context, number: String, key: String, isCall: Boolean) {
        Thread(BackgroundTask(ctx, key, number, isCall)).start()
    }

    /** Opens the memo window for the number; throws when the window can't be added. */
    @JvmStatic
    fun showOverlay(ctx: Context, number: String, key: String) {
        val c = ctx.applicationContext
        if (rootView != null) dismissOverlay(c)
        callKey = key
        phoneNumber = number
        memoData = MemoRepository.loadCachedMemo(c, key)
        collapsed = false
        promptCard = null
        // The window shows the memo now; fetch results must not post the popup again.
        MemoNotifier.paused = true

        val wm = c.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val lp = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else
                @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        )
        lp.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        lp.y = c.resources.displayMetrics.heightPixels / 6

        val root = TouchFrameLayout(c)
        val drag = DragTouchListener(Ref.FloatRef(), Ref.IntRef(), lp, Ref.BooleanRef(), c, wm, root)
        val m = LayoutParamsMapper(c, 1)
        fun below(dp: Float) = m.invoke(dp) as LinearLayout.LayoutParams

        val card = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            background = CallbackOverlay.roundedRect(20f, WHITE, c)
            elevation = dp(c, 8f).toFloat()
            setPadding(dp(c, 16f), dp(c, 14f), dp(c, 16f), dp(c, 14f))
            setOnTouchListener(drag)
        }
        val header = LinearLayout(c).apply { orientation = LinearLayout.HORIZONTAL }
        val title = CallbackOverlay.createTextView(c, "", 16f, TEXT_PRIMARY, true).apply {
            maxLines = 1
            setOnClickListener(ActionClickListener(c, 3))
        }
        header.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val fold = CallbackOverlay.createTextView(c, "접기", 14f, TEXT_SUB, true).apply {
            setPadding(dp(c, 10f), 0, 0, 0)
            setOnClickListener(ActionClickListener(c, 4))
        }
        header.addView(fold)
        card.addView(header)
        val subtitle = CallbackOverlay.createTextView(c, "", 13f, TEXT_SUB, false)
        card.addView(subtitle, below(2f))

        val nRow = LinearLayout(c).apply {
            orientation = LinearLayout.HORIZONTAL
            visibility = View.GONE
        }
        val nInput = EditText(c).apply {
            hint = "고객 이름"
            setSingleLine(true)
            setOnTouchListener(TouchDownListener(c))
        }
        nRow.addView(nInput, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        nRow.addView(button(c, "저장", ActionClickListener(c, 0)))
        card.addView(nRow, below(6f))

        val body = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL }
        val list = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL }
        val scroll = ScrollView(c).apply {
            background = CallbackOverlay.roundedRect(12f, CARD_BG, c)
            setPadding(dp(c, 10f), dp(c, 8f), dp(c, 10f), dp(c, 8f))
            addView(list)
        }
        val maxListH = (c.resources.displayMetrics.heightPixels * 0.3).toInt()
        scroll.viewTreeObserver.addOnGlobalLayoutListener {
            if (scroll.height > maxListH) {
                scroll.layoutParams.height = maxListH
                scroll.requestLayout()
            }
        }
        body.addView(scroll, below(8f))
        val mRow = LinearLayout(c).apply { orientation = LinearLayout.HORIZONTAL }
        val mInput = EditText(c).apply {
            hint = "메모 남기기"
            maxLines = 4
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            setOnTouchListener(TouchDownListener(c))
        }
        mRow.addView(mInput, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        mRow.addView(button(c, "저장", ActionClickListener(c, 2)))
        body.addView(mRow, below(8f))
        val close = CallbackOverlay.createTextView(c, "닫기", 15f, 0xFF3B4850.toInt(), true).apply {
            gravity = Gravity.CENTER
            background = CallbackOverlay.roundedRect(14f, 0xFFEEF2F3.toInt(), c)
            setPadding(0, dp(c, 10f), 0, dp(c, 10f))
            setOnClickListener(ActionClickListener(c, 1))
        }
        body.addView(close, below(10f))
        card.addView(body)

        val pill = CallbackOverlay.createTextView(c, "📒 메모", 14f, WHITE, true).apply {
            background = CallbackOverlay.roundedRect(99f, ACCENT, c)
            setPadding(dp(c, 14f), dp(c, 8f), dp(c, 14f), dp(c, 8f))
            visibility = View.GONE
            setOnTouchListener(drag)
        }
        val screenW = c.resources.displayMetrics.widthPixels
        val cardW = minOf(screenW - dp(c, 24f), dp(c, 420f))
        root.addView(card, FrameLayout.LayoutParams(cardW, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        root.addView(pill, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))

        rootView = root
        cardLayout = card
        bodyLayout = body
        titleView = title
        subtitleView = subtitle
        nameRow = nRow
        nameInput = nInput
        memoInput = mInput
        listLayout = list
        closeButton = close
        toggleView = pill
        refreshOverlay(c)
        wm.addView(root, lp)
        startCountdown(c, COUNTDOWN)
    }

    /** Paints memoData into the window: title, number and call count, memo rows. */
    @JvmStatic
    fun refreshOverlay(c: Context) {
        if (rootView == null) return
        val data = memoData
        val name = data?.optString("name", "") ?: ""
        titleView?.text = when {
            data == null -> "📒 불러오는 중…"
            data.has("_err") -> "📒 메모를 불러오지 못했어요 · 눌러서 다시"
            else -> "📒 " + name.ifEmpty { "이름 없음" }
        }
        toggleView?.text = "📒 " + name.ifEmpty { "메모" }
        val calls = data?.optInt("calls", 0) ?: 0
        subtitleView?.text = MemoRepository.maskNumber(phoneNumber) + if (calls > 0) " · 통화 ${calls}번" else ""
        val list = listLayout ?: return
        list.removeAllViews()
        val items = data?.optJSONArray("items")
        if (items == null || items.length() == 0) {
            if (data != null && !data.has("_err")) {
                list.addView(CallbackOverlay.createTextView(c, "아직 고객 메모가 없어요 · 아래에 남겨보세요", 13f, TEXT_SUB, false))
            }
            return
        }
        for (i in 0 until items.length()) {
            val it = items.optJSONObject(i) ?: continue
            val at = it.optString("at", "")
            val day = if (at.length >= 10) at.substring(5, 10).replace('-', '/') + " " else ""
            val mark = when (it.optString("kind")) {
                "ai", "share" -> "🤖"
                "voice" -> "🎤"
                else -> "✏️"
            }
            val row = CallbackOverlay.createTextView(c, "$day$mark " + it.optString("body"), 14f, TEXT_PRIMARY, false)
            list.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = if (i > 0) dp(c, 4f) else 0 })
        }
    }

    /** The callback offer inside the memo window, in the form of CallbackOverlay's card. */
    @JvmStatic
    fun showCallbackSheet(c: Context, number: String, missed: Boolean, templates: ArrayList<JSONObject>, fromHomepage: Boolean) {
        val card = cardLayout ?: return
        val m = LayoutParamsMapper(c, 2)
        fun below(dp: Float) = m.invoke(dp) as LinearLayout.LayoutParams
        val sheet = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            background = CallbackOverlay.roundedRect(16f, 0xFFE3F6EE.toInt(), c)
            setPadding(dp(c, 12f), dp(c, 10f), dp(c, 12f), dp(c, 10f))
        }
        val head = (if (missed) "📵 부재중 전화" else "📞 통화 종료") + " · 콜백문자를 보낼까요?"
        sheet.addView(CallbackOverlay.createTextView(c, head, 14.5f, TEXT_PRIMARY, true))
        if (fromHomepage) {
            val badge = "🎯 ${templates[0].optString("title")} 홈페이지에서 온 전화예요"
            sheet.addView(CallbackOverlay.createTextView(c, badge, 13f, 0xFF1D7D5C.toInt(), true), below(6f))
        }
        val sel = Ref.IntRef()
        val preview = CallbackOverlay.createTextView(c, "", 13.5f, 0xFF2B2B2B.toInt(), false)
        val mmsHint = CallbackOverlay.createTextView(c, "📷 사진도 같이 보내요", 12.5f, 0xFF3A86D8.toInt(), true)
        val chips = ArrayList<TextView>()
        if (templates.size > 1) {
            val row = LinearLayout(c).apply { orientation = LinearLayout.HORIZONTAL }
            templates.forEachIndexed { i, t ->
                val chip = CallbackOverlay.createTextView(c, t.optString("title"), 13.5f, TEXT_PRIMARY, true).apply {
                    setPadding(dp(c, 12f), dp(c, 6f), dp(c, 12f), dp(c, 6f))
                    maxLines = 1
                }
                chip.setOnClickListener(ReplyClickListener(sel, i, chips, preview, mmsHint, templates, c, missed, 1))
                chips.add(chip)
                row.addView(chip, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { rightMargin = dp(c, 6f) })
            }
            sheet.addView(HorizontalScrollView(c).apply {
                isHorizontalScrollBarEnabled = false
                addView(row)
            }, below(8f))
        }
        sheet.addView(preview, below(8f))
        sheet.addView(mmsHint, below(6f))
        val buttons = LinearLayout(c).apply { orientation = LinearLayout.HORIZONTAL }
        val dismiss = button(c, "닫기", RemoveRowClickListener(card, sheet, c))
        val send = button(c, "💬 보내기", SendCallbackClickListener(templates, sel, c, preview, number, missed))
        buttons.addView(dismiss, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { rightMargin = dp(c, 8f) })
        buttons.addView(send, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.6f))
        sheet.addView(buttons, below(10f))
        CallbackOverlay.highlightSelected(chips, preview, sel, mmsHint, templates, c, missed)
        card.addView(sheet, below(10f))
        promptCard = sheet
    }

    /** Folds the window to the pill, or opens it again. */
    @JvmStatic
    fun setCollapsed(c: Context, collapse: Boolean) {
        collapsed = collapse
        if (collapse) setKeyboardFocus(c, false)
        cardLayout?.visibility = if (collapse) View.GONE else View.VISIBLE
        toggleView?.visibility = if (collapse) View.VISIBLE else View.GONE
    }

    /** The window takes focus only while a field is typed in. */
    @JvmStatic
    fun setKeyboardFocus(c: Context, focus: Boolean) {
        val root = rootView ?: return
        val lp = root.layoutParams as? WindowManager.LayoutParams ?: return
        if (focus) {
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv()
        } else {
            val imm = c.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(root.windowToken, 0)
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }
        try {
            (c.getSystemService(Context.WINDOW_SERVICE) as WindowManager).updateViewLayout(root, lp)
        } catch (ignored: Exception) {
        }
    }

    /** Saves a typed memo before the window closes, without waiting for the answer. */
    @JvmStatic
    fun submitNewMemo(c: Context) {
        val text = memoInput?.text?.toString()?.trim() ?: ""
        if (callKey.isEmpty() || text.isEmpty()) return
        Thread(MemoFetchTask(2, c.applicationContext, callKey, MemoRepository.maskNumber(phoneNumber), text)).start()
    }

    @JvmStatic
    fun dismissOverlay(c: Context) {
        cancelCountdown()
        val root = rootView
        rootView = null
        cardLayout = null
        promptCard = null
        bodyLayout = null
        titleView = null
        subtitleView = null
        nameRow = null
        nameInput = null
        memoInput = null
        listLayout = null
        closeButton = null
        toggleView = null
        callKey = ""
        phoneNumber = ""
        memoData = null
        collapsed = false
        if (root != null) {
            try {
                (c.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(root)
            } catch (ignored: Exception) {
            }
        }
    }

    @JvmStatic
    fun cancelCountdown() {
        countdownSeconds = 0
        countdownTick?.let { mainHandler.removeCallbacks(it) }
        countdownTick = null
        closeButton?.text = "닫기"
    }

    /** A memo was saved for key elsewhere: reload the window if it shows that key. */
    @JvmStatic
    fun postForKey(c: Context, key: String) {
        mainHandler.post(MemoRefreshTask(1, c, key))
    }

    /** Closes the window after seconds unless a touch stops it (TouchFrameLayout). */
    private fun startCountdown(c: Context, seconds: Int) {
        cancelCountdown()
        countdownSeconds = seconds
        closeButton?.text = "닫기 ($seconds)"
        val tick = object : Runnable {
            override fun run() {
                if (countdownTick !== this) return
                countdownSeconds--
                if (countdownSeconds <= 0) {
                    dismissOverlay(c)
                    return
                }
                closeButton?.text = "닫기 ($countdownSeconds)"
                mainHandler.postDelayed(this, 1000)
            }
        }
        countdownTick = tick
        mainHandler.postDelayed(tick, 1000)
    }

    /** The number in its display form, as everywhere else (MemoRepository.maskNumber). */
    @JvmStatic
    fun formatPhoneNumber(n: String): String = MemoRepository.maskNumber(n)

    @JvmStatic
    fun dpToPx(c: Context, dp: Float): Int = with(CallbackOverlay) { c.dpToPx(dp) }

    /** The sheet's chips are styled as CallbackOverlay's. */
    @JvmStatic
    fun updateChipSelection(
        chips: ArrayList<TextView>, preview: TextView, sel: Ref.IntRef, mmsHint: TextView,
        templates: List<JSONObject>, c: Context, missed: Boolean
    ) = CallbackOverlay.highlightSelected(chips, preview, sel, mmsHint, templates, c, missed)

    private fun button(c: Context, label: String, onClick: View.OnClickListener): TextView =
        CallbackOverlay.createTextView(c, label, 14f, WHITE, true).apply {
            gravity = Gravity.CENTER
            background = CallbackOverlay.roundedRect(12f, ACCENT, c)
            setPadding(dp(c, 14f), dp(c, 8f), dp(c, 14f), dp(c, 8f))
            setOnClickListener(onClick)
        }

    private fun dp(c: Context, v: Float): Int = dpToPx(c, v)
}
