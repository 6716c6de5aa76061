/*
 * Answers each submitted op by its kind number under one lock shared by every instance, handling
 * session, challenge, binding, merge-preview, web-access, analytics and flag ops here and passing
 * other kinds to area functions. A Fail thrown anywhere becomes an error result whose message is
 * picked by stable code, in Chinese when the create-time language starts with "zh" and in English
 * otherwise. State is kept by Store as one JSON file per area: read gives a fresh default object
 * when the file is missing, and update writes only after its change returns, so a Fail thrown
 * inside the change leaves the file as it was. Sign-in and logout each bump the session
 * generation; sign-in creates accounts keyed "email:" or "wechat:" plus the identifier. WeChat
 * login and WeChat binding each consume a challenge issued by op 61. Flags set in memory shadow
 * the persisted flags.json when read.
 */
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
                    displayMessage = (CODE_MESSAGES[f.code] ?: FALLBACK_MESSAGE).let { if (chinese) it.first else it.second }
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

        /** A code's own message where the stand-in raises it (Chinese, English); any other gets a general one. */
        private val CODE_MESSAGES = mapOf(
            "OFFLINE" to ("网络不可用，请检查网络后重试" to "No network connection. Check it and try again."),
            "NOT_SIGNED_IN" to ("请先登录" to "Please sign in first."),
            "EMAIL_INVALID" to ("邮箱地址无效" to "That e-mail address isn't valid."),
            "CODE_INVALID" to ("验证码错误" to "The code is wrong."),
            "BIND_TOKEN_INVALID" to ("绑定链接无效" to "The bind link isn't valid."),
            "BIND_TOKEN_UNKNOWN" to ("绑定链接已失效" to "The bind link has expired."),
            "CHALLENGE_UNKNOWN" to ("登录请求已失效，请重试" to "The sign-in request has expired. Try again."),
            "CHALLENGE_STATE_MISMATCH" to ("登录状态已变化，请重试" to "The sign-in state has changed. Try again."),
            "APPLE_LOGIN_UNSUPPORTED" to ("暂不支持 Apple 登录" to "Sign in with Apple isn't supported."),
            "AMOUNT_INVALID" to ("请输入有效金额" to "Enter a valid amount."),
            "PAYERS_EMPTY" to ("请选择付款人" to "Choose who paid."),
            "PAYERS_MISMATCH" to ("付款金额之和与总额不符" to "The amounts paid don't add up to the total."),
            "SHARES_MISMATCH" to ("分摊金额之和与总额不符" to "The shares don't add up to the total."),
            "DRAFT_INVALID" to ("内容不完整，请检查后重试" to "Something is missing. Check it and try again."),
            "SALE_ALREADY_STARTED" to ("已经开售，无需提醒" to "Sales have already started; no reminder needed."),
            "INVITE_NOT_FOUND" to ("邀请不存在" to "This invitation doesn't exist."),
            "INVITE_EXPIRED" to ("邀请已过期" to "This invitation has expired."),
            "CANVAS_NOT_FOUND" to ("行程不存在或已删除" to "This trip doesn't exist or was deleted."),
            "SHARE_NOT_FOUND" to ("分享链接已失效" to "This share link is no longer valid."),
            "LINK_NOT_FOUND" to ("链接已失效" to "This link is no longer valid."),
            "LINK_INVALID" to ("无法识别该链接" to "This link can't be read."),
            "NOT_OWNER" to ("只有创建者可以这样做" to "Only the owner can do this."),
            "NOT_AN_EDITOR" to ("你没有编辑权限" to "You can't edit this trip."),
            "NOT_YOUR_EXPENSE" to ("只能修改自己记的账" to "You can only change your own expenses."),
            "CANNOT_INVITE" to ("你不能邀请成员" to "You can't invite members."),
            "NOT_A_MEMBER" to ("你不是这个行程的成员" to "You aren't a member of this trip."),
            "REQUEST_NOT_FOUND" to ("申请不存在或已处理" to "This request doesn't exist or was handled."),
            "PROPOSAL_NOT_FOUND" to ("提议不存在或已处理" to "This proposal doesn't exist or was handled."),
            "MEMBER_NOT_FOUND" to ("成员不存在" to "This member doesn't exist."),
            "ROLE_INVALID" to ("角色无效" to "That role isn't valid."),
            "JOIN_MODE_INVALID" to ("加入方式无效" to "That join mode isn't valid."),
            "OWNER_FIXED" to ("不能更改创建者" to "The owner can't be changed."),
            "NOT_SIGNED_UP" to ("尚未报名" to "You haven't signed up."),
            "CHECKIN_DISABLED" to ("签到未开启" to "Check-in isn't open."),
            "DAY_OUT_OF_RANGE" to ("没有这一天" to "There is no such day."),
            "DAY_NOT_FOUND" to ("这一天不存在" to "This day doesn't exist."),
            "DAY_NOT_EMPTY" to ("这一天还有地点" to "This day still has places."),
            "LAST_DAY" to ("至少保留一天" to "A trip keeps at least one day."),
            "STOP_NOT_FOUND" to ("地点不存在" to "This place doesn't exist."),
            "PLACE_NOT_FOUND" to ("地点不存在" to "This place doesn't exist."),
            "POI_NOT_FOUND" to ("地点不存在" to "This place doesn't exist."),
            "PLACE_CHANGED" to ("地点已有变动，请刷新后重试" to "This place has changed. Refresh and try again."),
            "POINT_INVALID" to ("位置无效" to "That location isn't valid."),
            "SEGMENT_NOT_FOUND" to ("路段不存在" to "This route leg doesn't exist."),
            "ITEM_NOT_FOUND" to ("条目不存在" to "This item doesn't exist."),
            "SEARCH_RESULT_GONE" to ("搜索结果已失效，请重新搜索" to "The search result has expired. Search again."),
            "MAP_PROVIDER_UNKNOWN" to ("不支持该地图应用" to "That map app isn't supported."),
            "MINUTES_OUT_OF_RANGE" to ("时长超出范围" to "That duration is out of range."),
            "DATE_INVALID" to ("日期无效" to "That date isn't valid."),
            "CITY_REQUIRED" to ("请填写城市" to "Enter a city."),
            "NAME_REQUIRED" to ("请填写名称" to "Enter a name."),
            "NAME_EMPTY" to ("名称不能为空" to "The name can't be empty."),
            "NAME_TOO_LONG" to ("名称太长" to "The name is too long."),
            "CATEGORY_EXISTS" to ("分类已存在" to "This category already exists."),
            "CATEGORY_NOT_FOUND" to ("分类不存在" to "This category doesn't exist."),
            "EXPENSE_NOT_FOUND" to ("账目不存在" to "This expense doesn't exist."),
            "EXPENSE_CHANGED" to ("账目已有变动，请刷新后重试" to "This expense has changed. Refresh and try again."),
            "ROSTER_CHANGED" to ("成员已有变动，请刷新后重试" to "The members have changed. Refresh and try again."),
            "PARTICIPANT_GONE" to ("该成员已离开" to "This member has left."),
            "COUNT_MISMATCH" to ("数量不一致，请刷新后重试" to "The counts don't match. Refresh and try again."),
            "DRAFT_NOT_FOUND" to ("草稿不存在" to "This draft doesn't exist."),
            "MERGE_HANDLE_UNKNOWN" to ("合并已失效，请重试" to "The merge has expired. Try again."),
            "TRIP_CREATE_MESSAGE_REQUIRED" to ("请说说想去哪里" to "Say where you want to go."),
            "TASK_NOT_FOUND" to ("任务不存在" to "This task doesn't exist."),
            "TASK_CANCELLED" to ("任务已取消" to "The task was cancelled."),
            "TASK_FINISHED" to ("任务已结束" to "The task has already finished."),
            "AUDIO_REQUIRED" to ("请先录音" to "Record something first."),
            "AUDIO_NOT_WAV" to ("无法识别该录音" to "This recording can't be read."),
            "NO_SPEECH" to ("没有听到说话" to "No speech was heard."),
            "IMAGE_REQUIRED" to ("请选择图片" to "Choose a picture."),
            "FEEDBACK_EMPTY" to ("请填写反馈内容" to "Write your feedback."),
            "ARTICLE_NOT_FOUND" to ("文章不存在" to "This article doesn't exist."),
            "ARTICLE_NOT_CACHED" to ("需要联网才能打开这篇文章" to "This article needs a network connection."),
            "NO_SOURCE_ARTICLE" to ("这份行程没有原文" to "This trip has no source article."),
            "ASSET_NOT_FOUND" to ("图片不存在" to "This image doesn't exist."),
            "REMINDER_NOT_FOUND" to ("提醒不存在" to "This reminder doesn't exist."),
            "UNKNOWN_FIELD" to ("无法修改该项" to "This field can't be changed."),
            "EDIT_KIND_UNKNOWN" to ("不支持该修改" to "This change isn't supported."),
            "ACTION_UNKNOWN" to ("不支持该操作" to "This action isn't supported."),
        )
        private val FALLBACK_MESSAGE = "操作失败，请重试" to "Something went wrong. Try again."

        fun digest(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        fun iso(ms: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))
    }
}

/** A failed op; answered as a NativeResult of kind ERROR with this category, stable code and the code's message. */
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
