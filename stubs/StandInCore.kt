package stubs

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreErrorInfo
import com.ixtanor.core.shared.NativeCore
import com.ixtanor.core.shared.NativeResult
import com.ixtanor.core.shared.SessionState
import com.ixtanor.core.shared.XpBinding
import com.ixtanor.core.shared.XpMergeAccountSummary
import com.ixtanor.core.shared.XpMergePreview
import com.ixtanor.core.shared.XpNativeChallenge
import com.ixtanor.core.shared.XpSession
import com.ixtanor.core.shared.XpWebAccessSession
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Stands in for the native core libxingpu_jni: answers the ops of Cmd that callers in the tree send.
 * Its state lives in JSON files under <dataRoot>/standin/, one file per area (session.json,
 * flags.json, trips.json, ledgers.json, collab.json, invites.json, profiles.json, reminders.json,
 * parking.json, articles.json), read at every op and written after every change, so a later call
 * and a restarted app read back what an earlier call wrote. Server-side work is computed from the
 * op's input (see StandInTrips.kt and StandInAccount.kt); what needs a real server fails with the
 * category a real core gives.
 *
 * Session: the signed-in session is kept in session.json; restore and logout also ask the app's
 * SecureSessionStore (which needs the Android key store that Robolectric lacks, and then runs with
 * no preferences) to load and clear it through the bridge (StandInSecure.kt).
 */
internal class StandInCore(
    dataRoot: File,
    val bridge: NativeCore.PlatformBridge?,
    /** The origins the app configured: links (share, poster, invite) and photo urls are made at them, never fetched. */
    val apiOrigin: String = "",
    val shareOrigin: String = apiOrigin,
    /** The language the app gave at create: failures carry their message in Chinese for zh, else in English. */
    lang: String = "",
) {
    private val chinese = lang.lowercase().startsWith("zh")

    val store = Store(File(dataRoot, "standin"))

    /** Flags set with nativeFlagSet live as long as this core; FLAG_SET_PERSISTED writes flags.json. */
    private val memoryFlags = HashMap<String, Long>()

    @Volatile var locale: String? = null

    /** NetworkState wire code: 0 unknown, 1 unavailable, 2 available. */
    @Volatile var networkState = 0

    fun answer(kind: Int, args: NativeCore.SubmitArgs): NativeResult = synchronized(LOCK) {
        try {
            handle(kind, Args(args))
        } catch (f: Fail) {
            NativeResult().apply {
                this.kind = 1
                error = CoreErrorInfo().apply {
                    category = f.category.code
                    stableCode = f.code
                    displayMessage = (MESSAGES[f.category] ?: FALLBACK_MESSAGE).let { if (chinese) it.first else it.second }
                    retryable = f.category == CoreErrorCategory.OFFLINE || f.category == CoreErrorCategory.NEEDS_NETWORK
                }
            }
        }
    }

    fun flagGet(key: String): Long? = synchronized(LOCK) {
        memoryFlags[key] ?: store.read("flags", FlagArea::class.java).flags[key]
    }

    fun flagSet(key: String, value: Long) = synchronized(LOCK) { memoryFlags[key] = value }

    private fun handle(kind: Int, a: Args): NativeResult = when (kind) {
        1 -> { secureLoadSession(); session(currentSession()) }
        6 -> session(currentSession())
        2 -> session(loginEmail(a))
        3 -> session(loginWechat(a))
        4 -> throw Fail(CoreErrorCategory.UNSUPPORTED, "APPLE_LOGIN_UNSUPPORTED")
        5 -> { logout(); secureClearSession(); void() }
        in 7..29, in 82..88, 77, 80, 92, 97, 98 -> trips(kind, a)
        in 30..40, 60, 78, 79 -> ledger(kind, a)
        in 41..45 -> collab(kind, a)
        in 46..53, in 93..96, 58, 81 -> account(kind, a)
        57, 76 -> cityPhoto(kind, a)
        in 68..73, 89 -> articles(kind, a)
        54, 56, 62, 74 -> { record(kind, a); void() }
        55 -> analyticsFeature(a)
        59 -> webAccess(a)
        61 -> challenge(a)
        63 -> verifyEmailBind(a)
        64 -> mergePreview(a)
        65 -> throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "MERGE_HANDLE_UNKNOWN")
        66 -> bindWechat(a)
        75 -> {
            val key = a.req(0, "KEY")
            memoryFlags[key] = a.l(0)
            store.update("flags", FlagArea::class.java) { it.flags[key] = a.l(0) }
            void()
        }
        else -> throw Fail(CoreErrorCategory.UNSUPPORTED, "UNKNOWN_OP_$kind")
    }

    // ---- session -----------------------------------------------------------------------------

    fun currentSession(): XpSession {
        val area = store.read("session", SessionArea::class.java)
        val userId = area.userId ?: return XpSession().apply { generation = area.generation }
        val account = area.accounts.values.firstOrNull { it.userId == userId } ?: return XpSession()
        val profile = store.read("profiles", ProfileArea::class.java).profiles[userId]
        return XpSession().apply {
            generation = area.generation
            this.userId = userId
            state = SessionState.SIGNED_IN.code
            nickname = profile?.nickname ?: account.nickname
            avatar = profile?.avatarUrl
            hasEmail = account.email != null
            hasWechat = account.wechat != null
            preferredLocale = locale
        }
    }

    /** The user id of the signed-in session; ops on the user's data fail with AUTH_NEEDS_LOGIN without one. */
    fun me(): String = store.read("session", SessionArea::class.java).userId
        ?: throw Fail(CoreErrorCategory.AUTH_NEEDS_LOGIN, "NOT_SIGNED_IN")

    /** Ops that would reach the server fail while the platform reports the network unavailable. */
    fun online() {
        if (networkState == 1) throw Fail(CoreErrorCategory.OFFLINE, "OFFLINE")
    }

    /** E-mail login with a code: the account is the e-mail address (new ones are registered). */
    private fun loginEmail(a: Args): XpSession {
        online()
        val email = a.req(0, "EMAIL").trim().lowercase()
        val code = a.req(1, "CODE")
        if (!EMAIL.matches(email)) throw Fail(CoreErrorCategory.VALIDATION, "EMAIL_INVALID")
        if (!code.all { it.isLetterOrDigit() }) throw Fail(CoreErrorCategory.VALIDATION, "CODE_INVALID")
        return signIn("email:$email") { it.email = email; it.nickname = a.s(2)?.takeIf { n -> n.isNotBlank() } ?: email.substringBefore('@') }
    }

    /** WeChat login: the proof must answer a challenge this core issued (op 61), with its state. */
    private fun loginWechat(a: Args): XpSession {
        online()
        val challengeId = a.req(1, "CHALLENGE")
        val code = a.req(2, "CODE")
        val area = store.read("session", SessionArea::class.java)
        val state = area.challenges[challengeId] ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "CHALLENGE_UNKNOWN")
        if (state != a.s(3)) throw Fail(CoreErrorCategory.VALIDATION, "CHALLENGE_STATE_MISMATCH")
        store.update("session", SessionArea::class.java) { it.challenges.remove(challengeId) }
        return signIn("wechat:$code") { it.wechat = code; it.nickname = "微信用户" + code.takeLast(4) }
    }

    private fun signIn(key: String, fill: (Account) -> Unit): XpSession {
        store.update("session", SessionArea::class.java) { area ->
            val account = area.accounts.getOrPut(key) { Account().apply { userId = "u" + area.nextUser++; fill(this) } }
            area.userId = account.userId
            area.generation++
        }
        return currentSession()
    }

    private fun logout() {
        store.update("session", SessionArea::class.java) { it.userId = null; it.generation++ }
    }

    private fun challenge(a: Args): NativeResult {
        online()
        val purpose = a.i(1)
        var id = ""
        var state = ""
        val area = store.update("session", SessionArea::class.java) { area ->
            id = "ch" + ++area.nextChallenge
            state = digest("$id:$purpose:${now()}").take(16)
            area.challenges[id] = state
        }
        return result(26) {
            nativeChallenge = XpNativeChallenge().apply {
                challengeId = id
                this.purpose = purpose
                provider = a.i(0)
                nonce = digest(state).take(24)
                generation = area.generation
                expiresAt = iso(now() + 10 * 60_000)
                this.state = state
            }
        }
    }

    private fun bindWechat(a: Args): NativeResult {
        online()
        val me = me()
        val challengeId = a.req(1, "CHALLENGE")
        val code = a.req(2, "CODE")
        store.update("session", SessionArea::class.java) { area ->
            if (area.challenges.remove(challengeId) == null) throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "CHALLENGE_UNKNOWN")
            area.accounts.values.first { it.userId == me }.wechat = code
        }
        return result(28) { binding = binding(me) }
    }

    /** A bind token counts once, for the user the account website mailed it to (StandInAccountWeb.kt). */
    private fun verifyEmailBind(a: Args): NativeResult {
        online()
        val me = me()
        val token = a.req(0, "TOKEN")
        if (!Regex("b_[A-Za-z0-9_-]{43}").matches(token)) throw Fail(CoreErrorCategory.VALIDATION, "BIND_TOKEN_INVALID")
        store.update("session", SessionArea::class.java) { area ->
            val mail = area.emailBinds[token]?.takeIf { it.userId == me }
                ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "BIND_TOKEN_UNKNOWN")
            area.emailBinds.remove(token)
            area.accounts.values.first { it.userId == me }.email = mail.email
        }
        return result(28) { binding = binding(me) }
    }

    private fun binding(userId: String): XpBinding {
        val account = store.read("session", SessionArea::class.java).accounts.values.first { it.userId == userId }
        return XpBinding().apply {
            hasEmail = account.email != null
            hasWechat = account.wechat != null
        }
    }

    private fun mergePreview(a: Args): NativeResult {
        online()
        val me = me()
        val other = a.req(0, "MERGE_HANDLE")
        val area = store.read("session", SessionArea::class.java)
        val trips = store.read("trips", TripArea::class.java).trips.values
        val accounts = listOf(me, other).map { id ->
            val account = area.accounts.values.firstOrNull { it.userId == id }
                ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "MERGE_HANDLE_UNKNOWN")
            XpMergeAccountSummary().apply {
                userId = id
                providers = listOfNotNull(account.email?.let { "email" }, account.wechat?.let { "wechat" })
                tripCount = trips.count { it.ownerId == id }.toLong()
                collabCount = trips.count { it.ownerId != id && id in it.roles }.toLong()
                hasActiveContent = tripCount + collabCount > 0
            }
        }
        return result(29) { mergePreview = XpMergePreview().apply { this.accounts = accounts; defaultSurvivorUserId = me } }
    }

    private fun webAccess(a: Args): NativeResult {
        val session = currentSession()
        return result(25) {
            webAccessSession = XpWebAccessSession().apply {
                userId = session.userId
                generation = session.generation
                authenticated = session.signedIn
                accessToken = if (session.signedIn && a.b(0)) digest("${session.userId}:${session.generation}") else null
            }
        }
    }

    /** A feature event opens an analytics attempt (kind 27) only when a receipt is asked for. */
    private fun analyticsFeature(a: Args): NativeResult {
        val receipt = if (a.raw.requestReceipt) RECEIPTS.incrementAndGet() else 0L
        record(55, a, receipt)
        return if (receipt != 0L) result(27) { analyticsReceipt = receipt } else void()
    }

    // ---- helpers shared by the area files -------------------------------------------------------

    fun now(): Long = bridge?.nowMs() ?: System.currentTimeMillis()

    fun session(s: XpSession) = result(4) { session = s }

    fun void() = result(3) {}

    fun result(kind: Int, fill: NativeResult.() -> Unit) = NativeResult().apply { this.kind = kind; fill() }

    companion object {
        /** One lock for every core, since two clients may share a data root. */
        val LOCK = Any()
        private val RECEIPTS = java.util.concurrent.atomic.AtomicLong()
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        /** The short message a core gives with each category the stand-in raises (Chinese, English). */
        private val MESSAGES = mapOf(
            CoreErrorCategory.OFFLINE to ("网络不可用，请检查网络后重试" to "No network connection. Check it and try again."),
            CoreErrorCategory.AUTH_NEEDS_LOGIN to ("请先登录" to "Please sign in first."),
            CoreErrorCategory.VALIDATION to ("内容不符合要求，请检查后重试" to "That isn't valid. Check it and try again."),
            CoreErrorCategory.FORBIDDEN_WRITE to ("没有修改权限" to "You don't have permission to change this."),
            CoreErrorCategory.READ_DENIED to ("没有查看权限" to "You don't have permission to view this."),
            CoreErrorCategory.NOT_FOUND_OR_GONE to ("内容不存在或已失效" to "This doesn't exist or is no longer available."),
            CoreErrorCategory.CONFLICT to ("内容已有变动，请刷新后重试" to "This has changed. Refresh and try again."),
            CoreErrorCategory.NEEDS_NETWORK to ("需要联网才能打开" to "This needs a network connection."),
            CoreErrorCategory.UNSUPPORTED to ("暂不支持此操作" to "This isn't supported."),
            CoreErrorCategory.PARSE to ("无法识别该内容" to "This couldn't be read."),
        )
        private val FALLBACK_MESSAGE = "操作失败，请重试" to "Something went wrong. Try again."

        fun digest(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        fun iso(ms: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))
    }
}

/** A failed op; answered as a NativeResult of kind ERROR with this category, stable code and the category's message. */
internal class Fail(val category: CoreErrorCategory, val code: String) : Exception(code)

/** Reads the positional SubmitArgs slots. */
internal class Args(val raw: NativeCore.SubmitArgs) {
    fun s(i: Int): String? = raw.strings.getOrNull(i)
    fun req(i: Int, what: String): String = s(i)?.takeIf { it.isNotBlank() }
        ?: throw Fail(CoreErrorCategory.VALIDATION, "MISSING_$what")
    fun i(n: Int, default: Int = 0): Int = raw.ints.getOrElse(n) { default }
    fun l(n: Int): Long = raw.longs.getOrElse(n) { 0L }
    fun ol(n: Int): Long? = raw.optLongs.getOrNull(n)
    fun d(n: Int): Double = raw.doubles.getOrElse(n) { 0.0 }
    fun b(n: Int): Boolean = raw.bools.getOrElse(n) { false }
}

/** One JSON file per area under the stand-in's directory. */
internal class Store(val dir: File) {
    private val gson = GsonBuilder()
        .setExclusionStrategies(object : ExclusionStrategy {
            // Robolectric adds its own fields to the classes it instruments.
            override fun shouldSkipField(f: FieldAttributes) = f.name.startsWith("__")
            override fun shouldSkipClass(clazz: Class<*>) = false
        })
        .setPrettyPrinting()
        .create()

    fun <T : Any> read(area: String, type: Class<T>): T {
        val file = File(dir, "$area.json")
        return if (file.isFile) gson.fromJson(file.readText(), type) else type.getDeclaredConstructor().newInstance()
    }

    fun <T : Any> gsonCopy(value: T, type: Class<T>): T = gson.fromJson(gson.toJson(value), type)

    fun <T : Any> update(area: String, type: Class<T>, change: (T) -> Unit): T {
        val value = read(area, type)
        change(value)
        dir.mkdirs()
        File(dir, "$area.json").writeText(gson.toJson(value))
        return value
    }
}

internal class Account {
    var userId = ""
    var email: String? = null
    var wechat: String? = null
    var nickname: String? = null
}

internal class SessionArea {
    var userId: String? = null
    var generation = 0L
    var nextUser = 1
    var nextChallenge = 0
    var accounts = LinkedHashMap<String, Account>()
    var challenges = LinkedHashMap<String, String>()
    var emailBinds = LinkedHashMap<String, EmailBindMail>()
}

internal class FlagArea {
    var flags = LinkedHashMap<String, Long>()
}
