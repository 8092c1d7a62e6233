/*
 * Stores the app's callback and memo state in one private SharedPreferences file and exchanges it
 * with a server over blocking HttpURLConnection calls. Each stored list or object (config,
 * per-number memos, diagnostic log, outgoing call-log queue, recent-number lists) is a JSON string
 * that is read, rebuilt and written back whole. Phone numbers go through normalizePhoneNumber,
 * maskNumber and the SHA-1 fingerprints, so requests carry a formatted form and a hash of each
 * number. Network failures are caught and answered from the stored copies. The @Synchronized
 * methods share this object's monitor, so their read-modify-write steps never interleave with each
 * other.
 */
package app.prisaren

import android.Manifest
import android.app.role.RoleManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.ContactsContract
import android.provider.Settings
import app.background.BackgroundTask
import app.card.CardImageUtils
import androidx.core.app.NotificationManagerCompat
import java.io.File
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kr.dortarel.app.callback.CallScreen
import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton whose only in-memory state is contactNameCache, which lasts for the process
 * lifetime; everything else is read from preferences on each call.
 */
object MemoRepository {

    // 전화번호 → 연락처 표시이름 캐시
    val contactNameCache = java.util.concurrent.ConcurrentHashMap<String, String>()

    /**
     * Every method opens the same preference file by name, so all keys used below live in one
     * store.
     */
    @JvmStatic
    fun getPrefs(c: Context): SharedPreferences =
        c.getSharedPreferences("gr_callback", Context.MODE_PRIVATE)

    /** 서버 주소 — 저장값이 없으면 기본 주소 */
    @JvmStatic
    fun getApiBase(c: Context): String =
        getPrefs(c).getString("api", "https://api.service.example") ?: "https://api.service.example"

    /** 진단 본문 조립 — 앱·OS·기기 정보와 권한·배터리·데이터절약 상태 */
    fun buildDiagnostics(c: Context): String {
        // A missing package entry, a thrown lookup or a null versionName all show as "?".
        val pkgName = runCatching { c.packageManager.getPackageInfo(c.packageName, 0).versionName }
            .getOrNull() ?: "?"
        val pm = c.getSystemService(Context.POWER_SERVICE) as PowerManager
        val sdk = android.os.Build.VERSION.SDK_INT
        val batteryOk = pm.isIgnoringBatteryOptimizations(c.packageName)
        val cm = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // restrictBackgroundStatus only exists from API 24, and the && short-circuit keeps older
        // devices from calling it, so they report data saver as off.
        val dataSaver = sdk >= Build.VERSION_CODES.N && cm.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
        val overlayOk = Settings.canDrawOverlays(c)
        // RoleManager exists from API 29; below that, or if the service is null, the `== true`
        // comparison yields false.
        val roleHeld = sdk >= Build.VERSION_CODES.Q &&
            (c.getSystemService(RoleManager::class.java)
                ?.isRoleHeld(RoleManager.ROLE_CALL_SCREENING) == true)
        // Builds two lines: app version, OS release and model, then O/X flags. ANSWER_PHONE_CALLS
        // only exists from API 26, so older devices count it as granted.
        return "앱 $pkgName · 안드로이드 " + android.os.Build.VERSION.RELEASE +
            " · " + android.os.Build.MODEL + "\n" +
            "번호확인 ${toMark(roleHeld)} · 전화권한 ${toMark(
                c.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            )} · 통화기록 ${toMark(
                c.checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
            )} · 확인창 ${toMark(overlayOk)} · 요약저장 ${toMark(NotificationManagerCompat.getEnabledListenerPackages(c).contains(c.packageName))} · 전화받기 ${toMark(
                sdk < Build.VERSION_CODES.O || c.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) ==
                    PackageManager.PERMISSION_GRANTED
            )} · 배터리 제한없음 ${toMark(batteryOk)} · 데이터절약 ${if (dataSaver) "켜짐(막힘)" else "꺼짐"}"
    }

    /** 진단 본문과 로그를 서버로 전송 — 지난번 보낸 내용과 같으면 건너뜀 */
    @Synchronized
    fun uploadDiagnostics(c: Context) {
        val p = getPrefs(c)
        // Without a token nothing is sent and diag_sent is left unchanged.
        val token = p.getString("token", null) ?: return
        // The payload is the live diagnostics plus a blank line plus the stored log. Each log line
        // carries a minute timestamp, so any new log entry changes the text.
        val text = buildDiagnostics(c) + "\n\n" + (p.getString("diag", "") ?: "")
        // Identical text to the last accepted upload is skipped. This dedup spans calls because
        // diag_sent persists.
        if (text == p.getString("diag_sent", "")) return
        try {
            val conn = java.net.URL(getApiBase(c) + "/v1/callback/diag").openConnection() as java.net.HttpURLConnection
            conn.setRequestMethod("POST"); conn.setDoOutput(true)
            conn.setConnectTimeout(6000); conn.setReadTimeout(9000)
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(JSONObject().put("token", token).put("text", text).toString().toByteArray(Charsets.UTF_8)) }
            // diag_sent is updated only on a 2xx response, so a failed upload is retried with the
            // same text on the next call.
            if (conn.responseCode in 200..299) p.edit().putString("diag_sent", text).apply()
            conn.disconnect()
        } catch (_: Exception) {}
    }

    fun toMark(b: Boolean) = if (b) "O" else "X"

    /** 진단 로그 추가 — 최근 20줄만 유지, 각 줄에 날짜+시간 */
    @JvmStatic
    fun appendDiagLog(c: Context, msg: String) {
        // Format is month/day hour:minute, with no year or seconds.
        val f = java.text.SimpleDateFormat("MM/dd HH:mm", Locale.KOREA)
        val line = "${f.format(java.util.Date())}  $msg"
        val prev = getPrefs(c).getString("diag", "") ?: ""
        // The new line is prepended, so take(20) keeps the newest 20. With 20 stored lines, adding
        // one drops the oldest; blank lines never count toward the limit.
        val merged = (line + "\n" + prev).lines().filter { it.isNotBlank() }.take(20).joinToString("\n")
        getPrefs(c).edit().putString("diag", merged).apply()
        // Every append starts a fresh thread running BackgroundTask. It uses the application
        // context rather than the caller's context.
        Thread(BackgroundTask(c.applicationContext, 3)).start()
    }

    /** 전화번호 정규화 — 숫자만 남기되 앞의 *·# 접두는 보존 */
    @JvmStatic
    fun normalizePhoneNumber(num: String?): String {
        // Keeps digits, '*' and '#', so '+', spaces and hyphens vanish; a null input becomes "".
        val clean = (num ?: "").filter { it.isDigit() || it == '*' || it == '#' }
        if (clean.isEmpty()) return clean
        // Only the leading run of '*'/'#' counts as a prefix. Any later '*' or '#' is removed by
        // the digit filter on rest.
        val prefix = clean.takeWhile { it == '*' || it == '#' }
        val rest = clean.drop(prefix.length).filter { it.isDigit() }
        // Prefixed numbers skip the country-code step. Otherwise, "+82 10 1234 5678" becomes
        // "821012345678" (12 digits), which turns into "01012345678"; an "82…" string shorter than
        // 11 digits is left as is.
        if (prefix.isNotEmpty()) return prefix + rest
        // +82로 시작하면 0으로 변환
        return if (rest.startsWith("82") && rest.length >= 11) "0" + rest.substring(2) else rest
    }

    /** 표시할 이름 — 주소록 이름이 있으면 그것, 없으면 기록에 저장된 이름 */
    @JvmStatic
    fun resolveDisplayName(num: String, localItem: JSONObject?, c: Context): String {
        // The result is "" when READ_CONTACTS is missing, when there are fewer than 8 digits, or
        // when there is no match.
        val contactName = lookupContactName(c, num)
        val stored = localItem?.optString("name", "") ?: ""
        // The stored name is used only when the contact name is empty; if both are missing the
        // result is "".
        return contactName.ifEmpty { stored }
    }

    /** 카드 이미지 캐시 경로 — 이미 받아두었으면 즉시 반환, 없으면 내려받아 저장 */
    @JvmStatic
    fun getCachedImage(c: Context, url: String): File? {
        // Only https URLs are fetched; anything else returns null without creating the cache
        // directory.
        if (!url.startsWith("https://")) return null
        val dir = File(c.cacheDir, "cb_img").apply { mkdirs() }
        val md5 = java.security.MessageDigest.getInstance("MD5")
        // The file name is the 32-character MD5 hex of the URL, so the same URL always maps to the
        // same file.
        val key = md5.digest(url.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        val file = File(dir, "$key.jpg")
        // Zero-length files count as missing and are downloaded again.
        if (file.exists() && file.length() > 0) return file
        return try {
            val conn = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            conn.setConnectTimeout(6000); conn.setReadTimeout(6000)
            if (conn.responseCode !in 200..299) { conn.disconnect(); return null }
            // Bytes are written to a ".part" file first and renamed only when complete, so the
            // check above never sees a half-written image under the final name.
            val tmp = File(file.path + ".part")
            conn.inputStream.use { input -> tmp.outputStream().use { input.copyTo(it) } }
            conn.disconnect()
            // Returns null if the body was empty or the rename failed; the .part file is then left
            // behind.
            if (tmp.length() > 0 && tmp.renameTo(file)) file else null
        } catch (_: Exception) { null }
    }

    /** 템플릿 설정 가져오기 — 성공하면 저장, 실패하면 저장된 설정 */
    @JvmStatic
    fun fetchConfig(c: Context): JSONObject? {
        val p = getPrefs(c)
        // With no token, no request is made and the stored config is returned.
        val token = p.getString("token", null) ?: return getCachedConfig(c)
        // Reads the api key directly with the same default that getApiBase uses.
        val api = p.getString("api", "https://api.service.example")!!
        return try {
            val conn = java.net.URL("$api/v1/callback/config?token=" + URLEncoder.encode(token, "UTF-8"))
                .openConnection() as java.net.HttpURLConnection
            conn.setConnectTimeout(3500); conn.setReadTimeout(3500)
            // Non-2xx bodies are read from errorStream so a JSON error can still be parsed. A null
            // stream gives "", which JSONObject rejects, and that lands in the catch.
            val s = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
            val body = s?.let { it.bufferedReader().readText() } ?: ""
            conn.disconnect()
            val j = JSONObject(body)
            // Only bodies with ok:true are stored, together with a config_at timestamp in epoch
            // milliseconds.
            if (j.optBoolean("ok")) {
                p.edit().putString("config", body)
                 .putLong("config_at", System.currentTimeMillis()).apply()
                // MMS 템플릿의 카드 이미지를 미리 받아 캐시
                val arr = j.optJSONArray("templates")
                // Images are downloaded on this thread, so fetchConfig's duration includes every
                // uncached MMS image; already-cached ones return at once.
                if (arr != null) for (i in 0 until arr.length()) {
                    val t = arr.optJSONObject(i) ?: continue
                    if (t.optBoolean("mms")) getCachedImage(c, t.optString("image"))
                }
                j
            } else getCachedConfig(c)
        } catch (_: Exception) { getCachedConfig(c) }
    }

    /** 캐시된 설정 가져오기 — 네트워크 실패 시 폴백 */
    @JvmStatic
    fun getCachedConfig(c: Context): JSONObject? {
        // A missing or unparseable stored config gives null.
        val raw = getPrefs(c).getString("config", null) ?: return null
        return runCatching { JSONObject(raw) }.getOrNull()
    }

    /** 전화번호 지문 — "grcb|" 접두를 붙인 SHA-1 16진 문자열 */
    @JvmStatic
    fun hashDigits(d: String): String {
        // The input is hashed exactly as given, so callers must pass the same digit form each time
        // to get matching hashes. The prefix differs from memoKey's, so the two fingerprints of
        // the same digits never coincide.
        val md = java.security.MessageDigest.getInstance("SHA-1")
        val digest = md.digest("grcb|$d".toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** 메모 조회용 번호 지문 — 앞의 *XXX/#XXX 접두를 떼고, 숫자가 8자리 미만이면 빈 문자열 */
    @JvmStatic
    fun memoKey(num: String): String {
        // Removes one leading '*' or '#' plus exactly three digits, then keeps only digits. For
        // example, "#12301012345678" becomes "01012345678"; "1588-1234" becomes "15881234" (8
        // digits, hashed); "114" yields "".
        val x = Regex("^[*#]\\d{3}").replace(num, "").filter { it.isDigit() }
        if (x.length < 8) return ""
        val md = java.security.MessageDigest.getInstance("SHA-1")
        val digest = md.digest("grmemo|$x".toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** 번호를 하이픈으로 구분한 표시 형식으로 (예: "010-XXXX-XXXX"), 7자리 미만이면 "***" */
    @JvmStatic
    fun maskNumber(d: String): String {
        // *XXX / #XXX 접두 번호 — 접두는 그대로 두고 나머지를 형식화
        val repMatch = Regex("^([*#]\\d{3})(\\d{7,})$").find(d)
        // Matches a '*'/'#' plus three digits followed by at least seven digits. The rest is
        // formatted recursively, so "*12301012345678" becomes "*123-010-1234-5678".
        if (repMatch != null) {
            val prefix = repMatch.groupValues[1]
            return "$prefix-" + maskNumber(repMatch.groupValues[2])
        }
        // Outside the prefix form, '*' and '#' are simply dropped.
        val x = d.filter { it.isDigit() }
        // Fewer than 7 digits collapses to "***".
        if (x.length < 7) return "***"
        // 휴대폰 010-XXXX-XXXX
        Regex("^(01[0-9])([0-9]{3,4})([0-9]{4})$").find(x)?.let {
            val (a, b, e) = it.destructured
            return "$a-$b-$e"
        }
        // 서울 02-XXX-XXXX
        Regex("^(02)([0-9]{3,4})([0-9]{4})$").find(x)?.let {
            val (a, b, e) = it.destructured
            return "$a-$b-$e"
        }
        // 지역 0XX-XXX-XXXX
        Regex("^(0[3-9][0-9])([0-9]{3,4})([0-9]{4})$").find(x)?.let {
            val (a, b, e) = it.destructured
            return "$a-$b-$e"
        }
        // 대표번호 15XX-XXXX
        Regex("^(1[5-9][0-9]{2})([0-9]{4})$").find(x)?.let {
            return "${it.groupValues[1]}-${it.groupValues[2]}"
        }
        // Anything unmatched, such as "12345678", is returned as the full digit string.
        return x
    }

    /** 통화 처리 결과를 전송 대기열(logq)에 추가 */
    // Locks this object, as the @Synchronized methods do, so no upload rewrites the queue meanwhile
    // (@Synchronized on a @JvmStatic method would lock the class instead).
    @JvmStatic
    fun appendCallLog(templateId: Int, c: Context, digits: String, kind: String?, result: String?) = synchronized(this) {
        val p = getPrefs(c)
        // An unparseable queue is replaced by an empty one, which discards the stored entries on
        // the next write.
        val q = runCatching { JSONArray(p.getString("logq", "[]")) }.getOrElse { JSONArray() }
        // Entries carry only the formatted form and the hash of the digits. In org.json, putting a
        // null kind or result removes that key.
        q.put(JSONObject().put("tpl_id", templateId).put("mask", maskNumber(digits))
            .put("hash", hashDigits(digits)).put("kind", kind).put("result", result))
        p.edit().putString("logq", q.toString()).apply()
    }

    /** 쌓인 통화 처리 기록을 서버로 일괄 전송 */
    @Synchronized
    fun uploadCallLogs(c: Context) {
        val p = getPrefs(c)
        val token = p.getString("token", null) ?: return
        val api = p.getString("api", "https://api.service.example")!!
        val q = runCatching { JSONArray(p.getString("logq", "[]")) }.getOrElse { JSONArray() }
        // An empty queue returns before any connection is opened.
        if (q.length() == 0) return
        try {
            val conn = java.net.URL("$api/v1/callback/log").openConnection() as java.net.HttpURLConnection
            conn.setRequestMethod("POST"); conn.setDoOutput(true)
            conn.setConnectTimeout(5000); conn.setReadTimeout(8000)
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(JSONObject().put("token", token).put("items", q).toString().toByteArray(Charsets.UTF_8)) }
            // Any other status code or an exception leaves the queue untouched for a later call.
            val code = conn.responseCode
            conn.disconnect()
            // 2xx·403·404면 보낸 만큼 대기열에서 비움
            if (code in 200..299 || code == 403 || code == 404) {
                // 보낸 개수만큼 앞에서 지우고, 전송 중에 새로 쌓인 항목은 남김
                val latest = runCatching { JSONArray(p.getString("logq", "[]")) }.getOrElse { JSONArray() }
                val rest = JSONArray()
                for (i in q.length() until latest.length()) rest.put(latest.get(i))
                p.edit().putString("logq", rest.toString()).apply()
            }
        } catch (_: Exception) {}
    }

    /** 걸려 온 번호를 최근 통화 목록(call_nums)에 기록 — 같은 번호와 3시간 지난 항목은 정리 */
    @Synchronized
    fun recordCall(screen: CallScreen, number: String) {
        // The screen object is passed to getPrefs as the Context.
        val p = getPrefs(screen)
        val now = System.currentTimeMillis()
        val arr = runCatching { JSONArray(p.getString("call_nums", "[]")) }.getOrElse { JSONArray() }
        val fresh = JSONArray()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Any earlier entry for the same number is dropped and re-added last with the current
            // time, so each number appears once and the list stays oldest-first.
            if (o.optString("n") == number) continue
            // The window is 3 × 3600 × 1000 = 10,800,000 ms. An entry with no "t" reads as 0 and
            // is dropped.
            if (now - o.optLong("t") < 3 * 3600 * 1000) fresh.put(o)
        }
        fresh.put(JSONObject().put("n", number).put("t", now))
        p.edit().putString("call_nums", fresh.toString()).apply()
    }

    /** 최근 번호 목록(recent) 맨 앞에 추가 — 같은 번호는 빼고 최대 30개 */
    @Synchronized
    fun addRecent(context: Context, number: String) {
        val p = getPrefs(context)
        val arr = runCatching { JSONArray(p.getString("recent", "[]")) }.getOrElse { JSONArray() }
        // The new entry goes first with an empty name.
        val out = JSONArray()
            .put(JSONObject().put("n", number).put("t", System.currentTimeMillis()).put("name", ""))
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // The limit counts the new entry, so the list holds at most 30 items: the new one plus
            // 29 older ones.
            if (o.optString("n") != number && out.length() < 30) out.put(o)
        }
        p.edit().putString("recent", out.toString()).apply()
    }

    /** 3시간 안에 걸려 온 번호 목록 (같은 번호는 한 번만) — 읽은 뒤 목록을 비움 */
    @Synchronized
    fun takeRecentCalls(c: Context): ArrayList<String> {
        val p = getPrefs(c)
        val now = System.currentTimeMillis()
        val arr = runCatching { JSONArray(p.getString("call_nums", "[]")) }.getOrElse { JSONArray() }
        // The stored list is cleared before filtering, so expired entries are discarded as well. A
        // second call returns nothing until recordCall adds again.
        p.edit().putString("call_nums", "[]").apply()
        val list = ArrayList<JSONObject>()
        for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { list.add(it) }
        // Returned newest first. recordCall keeps one entry per number, which is what keeps this
        // list free of repeats.
        return list.filter { now - it.optLong("t") < 3 * 3600 * 1000 }
            .sortedByDescending { it.optLong("t") }
            .map { it.optString("n") }
            .filter { it.isNotEmpty() }
            .let { ArrayList(it) }
    }

    /** 연락처에서 이름 찾기 — 저장되어 있으면 이름, 아니면 빈 문자열 */
    fun lookupContactName(c: Context, num: String): String {
        // Normalising first means "+82 10…" and "010…" share one cache key; any '*' or '#' is
        // dropped from the key.
        val digits = normalizePhoneNumber(num).filter { it.isDigit() }
        if (digits.length < 8) return ""
        // The cache is consulted before the permission check, so a name found earlier is still
        // returned after the permission is revoked.
        contactNameCache[digits]?.let { return it }
        if (c.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return ""
        var name = ""
        try {
            // PhoneLookup matches by number, and only the first row's display name is used.
            c.contentResolver.query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(digits)),
                arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null
            )?.use { cur -> if (cur.moveToFirst()) name = cur.getString(0)?.trim() ?: "" }
        } catch (_: Exception) {}
        // Empty results are not cached, so unknown numbers hit the contacts provider on every
        // call.
        if (name.isNotEmpty()) contactNameCache[digits] = name
        return name
    }

    /** 로컬에 캐시된 이 번호의 메모 */
    @JvmStatic
    fun loadCachedMemo(c: Context, key: String): JSONObject? {
        // "memo_"+key holds the raw server body that postMemo or fetchMemo last stored.
        val raw = getPrefs(c).getString("memo_" + key, null) ?: return null
        return runCatching { JSONObject(raw) }.getOrNull()
    }

    /** 오늘 날짜 (yyyy-MM-dd) */
    @JvmStatic
    fun todayDate(): String =
        java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.KOREA).format(java.util.Date())

    /** 메모 조회 실패 시 — 진단 로그를 남기고, 캐시된 메모(없으면 빈 메모)에 _err를 붙여 돌려줌 */
    fun fallbackMemo(c: Context, key: String, reason: String): JSONObject {
        // Every fallback also writes a diagnostic line, which starts a BackgroundTask thread.
        appendDiagLog(c, "메모 불러오기 실패 · $reason")
        // With no cache, an empty memo is built with the same fields a server memo has.
        val cached = loadCachedMemo(c, key)
            ?: JSONObject().put("ok", true).put("name", "").put("calls", 0).put("items", JSONArray())
        // _err is added to a freshly parsed copy; the stored string itself is not changed.
        return cached.put("_err", reason)
    }

    /** 이 번호에 메모 추가 — 성공하면 서버 응답을 로컬에 캐시하고 돌려주고, 아니면 null */
    @JvmStatic
    fun postMemo(
        c: Context, key: String, mask: String, name: String?, body: String, kind: String?
    ): JSONObject? {
        val p = getPrefs(c)
        // With no token, the method returns null without making a request.
        val token = p.getString("token", null) ?: return null
        return try {
            val conn = java.net.URL(getApiBase(c) + "/v1/memo/add").openConnection() as java.net.HttpURLConnection
            conn.setRequestMethod("POST"); conn.setDoOutput(true)
            // The 25-second read timeout is longer than any other request in this object.
            conn.setConnectTimeout(5000); conn.setReadTimeout(25000)
            conn.setRequestProperty("Content-Type", "application/json")
            // 이름이 주어졌을 때만 name을 보냄
            val payload = JSONObject().put("token", token).put("hash", key).put("mask", mask)
                .put("body", body).put("kind", kind)
            // A null name omits the key, while "" is sent as an empty name; a null kind is
            // likewise omitted by org.json.
            if (name != null) payload.put("name", name)
            conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
            val s = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
            val text = s?.let { it.bufferedReader().readText() } ?: ""
            conn.disconnect()
            val j = JSONObject(text)
            if (j.optBoolean("ok")) {
                // 로컬에는 서버 응답 그대로 캐시
                getPrefs(c).edit().putString("memo_" + key, text).apply()
                j
            } else null
        } catch (_: Exception) { null }
    }

    /** 서버에서 이 번호의 메모를 가져와 캐시 — 실패하면 캐시된 메모에 오류를 붙여 돌려줌 */
    @JvmStatic
    fun fetchMemo(c: Context, key: String, mask: String, num: String, isCall: Boolean): JSONObject {
        val p = getPrefs(c)
        // A missing token goes straight to the fallback, which also logs the reason.
        val token = p.getString("token", null) ?: return fallbackMemo(c, key, "앱 로그인 정보 없음 (앱을 한 번 열어주세요)")
        var lastErr = ""
        // 최대 두 번 시도, 4xx 응답이면 다시 시도하지 않음
        for (attempt in 0 until 2) {
            try {
                val api = getApiBase(c)
                // call=1과 pname·num은 통화 중 조회의 첫 시도에서만 보냄
                val incOnCall = isCall && attempt == 0
                val contactName = if (incOnCall && num.isNotEmpty()) lookupContactName(c, num) else ""
                val nameParam = if (contactName.isNotEmpty()) "&pname=" + URLEncoder.encode(contactName, "UTF-8") else ""
                val numParam = if (incOnCall && num.isNotEmpty()) "&num=" + URLEncoder.encode(num, "UTF-8") else ""
                // The hash is appended without encoding; memoKey only ever produces hex or "".
                val url = "$api/v1/memo?token=" + URLEncoder.encode(token, "UTF-8") +
                    "&hash=$key&mask=" + URLEncoder.encode(mask, "UTF-8") + "&call=" + (if (incOnCall) 1 else 0) + nameParam + numParam
                val conn = java.net.URL(url).openConnection() as java.net.HttpURLConnection
                conn.setConnectTimeout(6000); conn.setReadTimeout(9000)
                val code = conn.responseCode
                val s = if (code in 200..299) conn.inputStream else conn.errorStream
                val body = s?.let { it.bufferedReader().readText() } ?: ""
                conn.disconnect()
                val j = runCatching { JSONObject(body) }.getOrNull()
                // An unparseable body, such as an HTML error page, records the status code and
                // moves on to the next attempt.
                if (j == null) { lastErr = "서버 응답 $code"; continue }
                // A reply with off:true is returned as is, without caching and without an _err
                // field.
                if (j.optBoolean("off")) return j
                if (j.optBoolean("ok")) {
                    p.edit().putString("memo_" + key, body).apply()
                    // downloadCard runs after the memo is stored and before it is returned.
                    CardImageUtils.downloadCard(key, j, c)
                    return j
                }
                lastErr = "서버 " + code + " " + j.optString("error")
                // A 4xx status ends the loop at once; 5xx replies and exceptions get one more
                // attempt.
                if (code in 400..499) break
            } catch (e: Exception) { lastErr = "인터넷 연결 (" + e.javaClass.simpleName + ")" }
        }
        // Reached after two failed attempts or a 4xx reply, with the most recent error as the
        // reason.
        return fallbackMemo(c, key, lastErr) // 서버 접속 실패는 로컬 메모+오류로 응답
    }
}
