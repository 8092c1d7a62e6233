/*
 * Relays text messages queued on a server through this phone's SmsManager, as a foreground service
 * with pause and stop controls in its notification. The first plain start intent brings the
 * service to the foreground, registers the sent-result receiver and starts a background thread;
 * "pause" and "stop" intents only flip the shared companion flags. processJobs polls the server
 * for jobs through callServer, sends each item, and waits on a per-message latch until
 * sentReceiver has counted down every part. Results go back to the server in batches of five, and
 * once more when a job ends.
 */
package kr.dortarel.app.callback

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.telephony.SmsManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import app.prisaren.MemoRepository
import app.prisaren.TaskRunnable
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kr.dortarel.app.R
import app.callscreen.NotificationChannels
import org.json.JSONArray
import org.json.JSONObject
import util.MemoUtils

/**
 * PC에서 보낸 문자를 서버에서 받아 이 휴대폰의 SmsManager 로 보내는 포그라운드 서비스.
 *  - act=pause → 일시정지 토글, act=stop → 중단(결과를 보고한 뒤 종료).
 */
class PsmsService : Service() {

    /** 최대 3번 시도 — 예외는 삼키고, 끝내 실패하면 null */
    fun callServer(method: String, path: String, body: JSONObject?): JSONObject? {
        // The token authenticates every call: GET requests carry it as a query parameter and POST
        // requests add it to the JSON body, so with no stored token nothing is sent at all.
        val tk = MemoRepository.getPrefs(this).getString("token", "") ?: ""
        if (tk.isEmpty()) return null
        repeat(3) { attempt ->
            var conn: HttpURLConnection? = null
            try {
                val q = if (method == "GET") "?token=" + URLEncoder.encode(tk, "UTF-8") else ""
                conn = URL(MemoRepository.getApiBase(this) + path + q).openConnection() as HttpURLConnection
                conn.connectTimeout = 8000
                conn.readTimeout = 15000
                conn.requestMethod = method
                if (method == "POST") {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    // put("token") writes into the caller's body object itself; a null body
                    // becomes a fresh object that holds only the token.
                    conn.outputStream.use { it.write((body ?: JSONObject()).put("token", tk).toString().toByteArray(Charsets.UTF_8)) }
                }
                val code = conn.responseCode
                val text = (if (code in 200..299) conn.inputStream else conn.errorStream)
                    ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                conn.disconnect()
                // A 2xx reply that is not valid JSON makes the JSONObject constructor throw, so it
                // is retried like a network error.
                if (code in 200..299) return JSONObject(text)
                if (code == 403 || code == 404) return null // 인증/해당 없음 — 재시도 안 함
            } catch (e: Exception) {
                conn?.disconnect()
                // 다음 시도로
            }
            // Backoff grows as 3, 6, then 9 seconds; the wait follows the third attempt as well,
            // so a full failure sleeps 18 seconds before returning null.
            Thread.sleep((attempt + 1) * 3000L)
        }
        return null
    }

    fun createNotificationChannels() {
        // Channels exist only on API 26 and later; they must be created before anything posts to
        // "psms_send" or "psms_done".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mgr = getSystemService(NotificationManager::class.java)
            val channel = NotificationChannels.createPsmsSendChannel()
            NotificationChannels.hideBadge(channel)
            mgr.createNotificationChannel(channel)
            mgr.createNotificationChannel(NotificationChannels.createPsmsDoneChannel())
        }
    }

    fun buildProgressNotification(total: Int, sent: Int, title: String, text: String): Notification {
        val b = NotificationCompat.Builder(this, "psms_send")
            .setSmallIcon(R.drawable.ic_stat_phone)
            .setColor(0xFF0AA394.toInt())
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)

        // A total of 0, as in the first notification from onStartCommand, leaves out the progress
        // bar entirely rather than showing an empty one.
        if (total > 0) {
            b.setProgress(total, sent, false)
        }

        // The label reads the shared paused flag, so each rebuild through showProgress matches the
        // current pause state.
        val pauseLabel = if (paused) "▶ 다시 보내기" else "⏸ 잠깐 멈춤"
        // The two actions target the same service and differ only in extras, so they need distinct
        // request codes (7811 and 7812); with one code, FLAG_UPDATE_CURRENT would give both
        // buttons the last extras written.
        val pausePi = PendingIntent.getService(
            this, 7811,
            Intent(this, PsmsService::class.java).putExtra("act", "pause"),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        b.addAction(0, pauseLabel, pausePi)

        val stopPi = PendingIntent.getService(
            this, 7812,
            Intent(this, PsmsService::class.java).putExtra("act", "stop"),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        b.addAction(0, "■ 그만 보내기", stopPi)

        return b.build()
    }

    /**
     * Maps each part tag "sid.j" to the result code its sent broadcast carried; processJobs clears
     * a tag before sending and reads the tags back after the latch opens.
     */
    @JvmField
    val pendingSends = ConcurrentHashMap<String, Int>()
    /**
     * A new latch is set for every message. The receiver counts down the current latch only for
     * the current message's parts, whose tags start with sendPrefix.
     */
    @JvmField
    var sendLatch: CountDownLatch? = null
    @JvmField
    @Volatile
    var sendPrefix = ""

    @JvmField
    val sentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Every tagged result is stored, but only parts of the current message count down the
            // latch; a late result from an earlier message is recorded without releasing the wrong
            // wait.
            val tag = intent.getStringExtra("k") ?: return
            pendingSends[tag] = resultCode
            if (tag.startsWith(sendPrefix)) sendLatch?.countDown()
        }
    }
    /**
     * Running totals for the service instance, increased once per item in processJobs whether it
     * was sent or failed.
     */
    @JvmField
    var sentCount = 0
    @JvmField
    var failedCount = 0

    fun processJobs() {
        var busyTries = 0
        while (!stopped) {
            // A null reply means the server could not be reached after retries, or refused the
            // token, and ends the polling loop.
            val res = callServer("GET", "/v1/psms/next", null) ?: break  // 실패

            if (res.optBoolean("off")) {  // 서버가 이 휴대폰의 PC 문자 발송을 끔
                // Saves psms_on as false on this phone; the notification below is shown only when
                // the reply also has "other".
                MemoRepository.getPrefs(this).edit().putBoolean("psms_on", false).apply()
                if (res.optBoolean("other")) { // 다른 휴대폰이 새로 연동됨
                    createNotificationChannels()
                    MemoRepository.appendDiagLog(this, "📤 다른 휴대폰이 연동돼서 이 휴대폰의 PC 문자 발송이 꺼졌어요")
                    val notif = NotificationCompat.Builder(this, "psms_done")
                        .setSmallIcon(R.drawable.ic_stat_phone)
                        .setColor(0xFF0AA394.toInt())
                        .setContentTitle("📱 다른 휴대폰이 연동돼서 꺼졌어요")
                        .setContentText("PC 문자 발송은 이제 새로 연동한 휴대폰에서 보내요")
                        .setStyle(NotificationCompat.BigTextStyle().bigText(
                            "PC 문자 발송은 이제 새로 연동한 휴대폰에서 보내요. " +
                            "이 휴대폰으로 다시 보내려면 누리온 앱 → 콜백문자 → [📤 PC 문자 발송]을 켜 주세요."))
                        .setAutoCancel(true)
                        .build()
                    try {
                        NotificationManagerCompat.from(this).notify(null, 7803, notif)
                    } catch (ignored: Throwable) {
                    }
                }
                break
            }
            val job = res.optJSONObject("job")
            if (job == null) {
                // A busy reply is retried at most three times, 8 seconds apart; busyTries resets
                // to 0 whenever a job arrives.
                if (res.optBoolean("busy") && busyTries < 3) { busyTries++; Thread.sleep(8000) }
                else break  // 보낼 것 없음
            } else {
                busyTries = 0
                val jobId = job.optInt("id")
                val total = job.optInt("total")
                // Starts from the server's done count, so a resumed job shows progress from where
                // it stopped, e.g. "3 / 10".
                var done = job.optInt("done")
                // The server's gap, default 5, is clamped to 2..30 seconds: a gap of 1 becomes 2
                // and a gap of 60 becomes 30.
                val gapSec = job.optInt("gap", 5).coerceIn(2, 30)
                val items = job.optJSONArray("items") ?: JSONArray()
                val results = JSONArray()
                var stoppedForCancel = false
                for (i in 0 until items.length()) {
                    val it = items.optJSONObject(i) ?: continue
                    // Redraws the paused notification every second; a stop intent clears paused,
                    // so this loop also ends on stop.
                    while (paused && !stopped) {
                        showProgress(total, "⏸ 잠깐 멈춤", done)
                        Thread.sleep(1000)
                    }
                    if (stopped) break

                    showProgress(total, "📤 문자 보내는 중", done)
                    val sid = it.optInt("id")
                    val hp = it.optString("hp")
                    val msg = it.optString("msg")
                    val result = JSONObject().put("id", sid)
                    // Only digits reach the modem, e.g. "02-123-4567" becomes "021234567" (9
                    // digits), which passes the 8-digit minimum below.
                    val digits = hp.filter { ch -> ch.isDigit() }
                    var resultObj: JSONObject
                    if (!MemoUtils.hasSendPermission(this)) {
                        resultObj = result.put("ok", false).put("err", "휴대폰에서 문자 권한이 꺼져 있음")
                    } else if (digits.length < 8) {
                        resultObj = result.put("ok", false).put("err", "번호 오류")
                    } else {
                        try {
                            val sm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                getSystemService(SmsManager::class.java) else SmsManager.getDefault()
                            val parts = sm.divideMessage(msg)

                            // Prefix and latch are both set before any part is sent, so no sent
                            // broadcast for this message can arrive before they are ready.
                            sendPrefix = "$sid."
                            sendLatch = CountDownLatch(parts.size)
                            val tags = ArrayList<String>()
                            val sentParts = ArrayList<PendingIntent>()
                            for (j in 0 until parts.size) {
                                val tag = "$sid.$j"
                                tags.add(tag)
                                // Removes any result stored under the same tag earlier, so only
                                // this send's outcome is read after the wait.
                                pendingSends.remove(tag)
                                val si = Intent(PSMS_SENT_ACTION).setPackage(packageName).putExtra("k", tag)
                                // Each part needs its own request code or its PendingIntent would
                                // replace the previous one; for sid 12, part 1 the code is 97, and
                                // the mask clears the sign bit if the product overflows.
                                sentParts.add(PendingIntent.getBroadcast(this, (sid * 8 + j) and 0x7fffffff, si,
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                            }

                            if (parts.size > 1) {
                                sm.sendMultipartTextMessage(digits, null, parts, sentParts, null)
                            } else {
                                sm.sendTextMessage(digits, null, msg, sentParts[0], null)
                            }

                            // A wait that times out after 60 seconds cannot tell whether the
                            // message went out, so it is reported as unconfirmed, not as failed.
                            val sentOk = sendLatch?.await(60, TimeUnit.SECONDS) ?: false
                            if (!sentOk) {
                                resultObj = result.put("ok", false).put("err", "보낸 결과 확인 안 됨 (보냈을 수 있음)")
                            } else {
                                val outcomes = tags.mapNotNull { pendingSends[it] }
                                // The first part whose code is not RESULT_OK decides the error for
                                // the whole message.
                                val failCode = outcomes.firstOrNull { it != android.app.Activity.RESULT_OK }
                                resultObj = if (failCode == null) {
                                    result.put("ok", true)
                                } else {
                                    // The cases are SmsManager's sent-result error codes.
                                    val why = when (failCode) {
                                        SmsManager.RESULT_ERROR_GENERIC_FAILURE -> "통신사 거절 (번호·스팸 차단·요금제 확인)"
                                        SmsManager.RESULT_ERROR_RADIO_OFF -> "비행기 모드 또는 전파 꺼짐"
                                        SmsManager.RESULT_ERROR_NULL_PDU -> "문자 만들기 실패"
                                        SmsManager.RESULT_ERROR_NO_SERVICE -> "통화권 이탈 (신호 없음)"
                                        SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE -> "문자 발송이 막혀 있음 (FDN)"
                                        SmsManager.RESULT_ERROR_LIMIT_EXCEEDED -> "통신사 발송 한도 초과"
                                        SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED, SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED -> "단문 발송 거부됨"
                                        else -> "실패 (코드 $failCode)"
                                    }
                                    result.put("ok", false).put("err", why)
                                }
                            }
                        } catch (e: Exception) {
                            resultObj = result.put("ok", false).put("err", "보내기 실패 (${e.javaClass.simpleName})")
                        }
                    }
                    results.put(resultObj)

                    done++
                    if (resultObj.optBoolean("ok")) sentCount++ else failedCount++
                    showProgress(total, "📤 문자 보내는 중", done)

                    // Reporting every five results lets the server record progress during a long
                    // job and reply with "cancel" to end it.
                    if (results.length() >= 5) {
                        val repRes = reportResults(jobId, results, false)
                        // The batch is emptied only after a report that reached the server; otherwise
                        // its results go with the next report.
                        if (repRes != null) while (results.length() > 0) results.remove(0)
                        if (repRes != null && repRes.optBoolean("cancel")) {
                            stoppedForCancel = true
                            break
                        }
                    }

                    // The gap is skipped after the last item, because the job's end has its own
                    // wait before the next poll.
                    if (i < items.length() - 1) {
                        Thread.sleep(gapSec * 1000L)
                    }
                }
                // Sends what is left of the batch, plus stop=1 after a user stop; after a cancel
                // the batch has just been emptied, so with stop false reportResults returns
                // without calling the server.
                reportResults(jobId, results, stopped)
                if (stopped || stoppedForCancel) break
                Thread.sleep(gapSec * 1000L)
            }
        }
    }

    /**
     * Posts under id 7801, the foreground notification's id, so each update replaces the service's
     * notification.
     */
    fun showProgress(total: Int, title: String, sent: Int) {
        val notif = buildProgressNotification(total, sent, title, "$sent / $total · PC에서 보낸 문자를 내 휴대폰으로 보내고 있어요")
        try {
            NotificationManagerCompat.from(this).notify(null, 7801, notif)
        } catch (t: Throwable) {
        }
    }

    fun reportResults(jobId: Int, results: JSONArray, stop: Boolean): JSONObject? {
        // An empty batch is only worth sending when it carries the stop flag.
        if (results.length() == 0 && !stop) return null
        // The results are copied through their JSON text, so emptying the caller's array later
        // does not change the body being sent.
        return callServer("POST", "/v1/psms/report",
            JSONObject().put("job", jobId).put("results", JSONArray(results.toString())).put("stop", if (stop) 1 else 0))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Control intents return before the foreground step and never start another worker; stop
        // also clears paused so the pause loop can notice it.
        when (intent?.getStringExtra("act")) {
            "pause" -> { paused = !paused; return START_NOT_STICKY }
            "stop" -> { stopped = true; paused = false; return START_NOT_STICKY }
        }

        createNotificationChannels()
        val initialNotif = buildProgressNotification(0, 0, "📤 PC에서 보낸 문자 확인 중…", "")

        val failure = runCatching {
            // Declared as a data-sync service on API 29 and later; if the platform refuses the
            // foreground start, the failure is logged and the service stops itself.
            ServiceCompat.startForeground(
                this, 7801, initialNotif,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
            )
        }.exceptionOrNull()
        if (failure != null) {
            MemoRepository.appendDiagLog(this, "📤 PC 문자 발송 알림 못 띄움 (${failure.javaClass.simpleName})")
            stopSelf()
            return START_NOT_STICKY
        }

        // serviceStarted is static, so a later plain start only refreshes the notification and
        // never registers the receiver twice or starts a second thread.
        if (!serviceStarted) {
            serviceStarted = true
            paused = false
            stopped = false

            // Not exported: the sent intents are addressed to this package with setPackage, so the
            // receiver only needs broadcasts from inside the app.
            ContextCompat.registerReceiver(this, sentReceiver, IntentFilter(PSMS_SENT_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)

            Thread(TaskRunnable(2, this)).start()
        }

        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * Shared by the sent-part intents and the receiver's filter; both must use the same action
         * string for results to arrive.
         */
        private const val PSMS_SENT_ACTION = "kr.dortarel.app.PSMS_SENT"
        /**
         * The flags are static and volatile because they are set from onStartCommand on the main
         * thread and read by the worker thread.
         */
        @Volatile
        @JvmField
        var serviceStarted = false
        @Volatile
        @JvmField
        var paused = false
        @Volatile
        @JvmField
        var stopped = false
    }
}
