/*
 * Dispatches account, collaboration, parking and article ops by code, each reading or updating a
 * named JSON area through store and answering with a numbered result. Collaboration views and
 * actions join a trip's member roles and days with its CollabTrip record, whose sign-ups and
 * check-ins are keyed by route item id; collabAction runs the collab update inside the trips
 * update. Invites last seven days; accepting one joins at once in open mode, or else files a
 * single pending request. Booking need comes only from BOOKED matching a place name, opening seven
 * days before the day at midnight UTC+8. Articles are shared trips, cached per kind and id on each
 * online read.
 */
package stubs

import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.JoinMode
import com.ixtanor.core.shared.JoinStatus
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.NativeResult
import com.ixtanor.core.shared.ProposalStatus
import com.ixtanor.core.shared.ReservationChannel
import com.ixtanor.core.shared.ReservationRequired
import com.ixtanor.core.shared.XpArticleIntroduction
import com.ixtanor.core.shared.XpArticleList
import com.ixtanor.core.shared.XpArticleListItem
import com.ixtanor.core.shared.XpArticleMakeSame
import com.ixtanor.core.shared.XpArticlePublication
import com.ixtanor.core.shared.XpArticleReading
import com.ixtanor.core.shared.XpArticleSource
import com.ixtanor.core.shared.XpArticleTravelCandidates
import com.ixtanor.core.shared.XpArticleTravelTarget
import com.ixtanor.core.shared.XpCanvasArticleSource
import com.ixtanor.core.shared.XpCollab
import com.ixtanor.core.shared.XpCollabCheckin
import com.ixtanor.core.shared.XpCollabMember
import com.ixtanor.core.shared.XpCollabPerson
import com.ixtanor.core.shared.XpCollabProposal
import com.ixtanor.core.shared.XpFeedback
import com.ixtanor.core.shared.XpInvite
import com.ixtanor.core.shared.XpInvitePreview
import com.ixtanor.core.shared.XpJoin
import com.ixtanor.core.shared.XpJoinRequest
import com.ixtanor.core.shared.XpParkingPoint
import com.ixtanor.core.shared.XpParkingState
import com.ixtanor.core.shared.XpPoiCollab
import com.ixtanor.core.shared.XpProfile
import com.ixtanor.core.shared.XpReminderItem
import com.ixtanor.core.shared.XpReminders
import com.ixtanor.core.shared.XpReservationItem
import com.ixtanor.core.shared.XpReservationTarget
import com.ixtanor.core.shared.XpReservationTargets
import com.ixtanor.core.shared.XpReservations
import com.ixtanor.core.shared.XpTripItem
import java.io.File

/*
 * Stands in for the native core's collaboration (members, join requests, proposals, sign-ups and
 * check-ins: collab.json), invites (invites.json), profile and feedback (profiles.json), booking
 * reservations and reminders (reminders.json), parking (parking.json) and community articles
 * (articles.json), all under <dataRoot>/standin/. Articles are the trips their owners shared; which
 * places need booking is read from the place's kind of name; voice transcription reports what it
 * can measure of the recording.
 */

internal class CollabTrip {
    var joinMode = JoinMode.APPROVAL.code
    var checkinEnabled = false
    var checkinLeadMinutes = 30L
    var nextProposal = 1L
    var proposals = ArrayList<XpCollabProposal>()
    var joinRequests = ArrayList<XpJoinRequest>()
    var signups = LinkedHashMap<String, ArrayList<String>>()
    var checkins = LinkedHashMap<String, ArrayList<XpCollabCheckin>>()
    var lastOutcome = 0
}

internal class CollabArea {
    var trips = LinkedHashMap<String, CollabTrip>()
}

internal class Invite {
    var canvasId = ""
    var inviterId = ""
    var expiresAtMs = 0L
}

internal class InviteArea {
    var invites = LinkedHashMap<String, Invite>()
}

internal class ProfileArea {
    var profiles = LinkedHashMap<String, XpProfile>()
    var feedback = LinkedHashMap<String, String>()
}

internal class ReminderArea {
    var nextId = 1L
    var reminders = LinkedHashMap<String, ArrayList<XpReminderItem>>()
}

internal class ParkingArea {
    var scopes = LinkedHashMap<String, XpParkingState>()
}

internal class ArticleArea {
    var cached = LinkedHashMap<String, XpArticleReading>()
}

/** Words in a place's name that mark a place needing a booking. */
private val BOOKED = Regex("博物馆|纪念馆|故宫|美术馆|剧院|museum|palace|theatre|theater|gallery|火车|高铁|动车|train|railway", RegexOption.IGNORE_CASE)

// ---- collaboration and invites ----------------------------------------------------------------

internal fun StandInCore.collab(kind: Int, a: Args): NativeResult {
    val me = me()
    online()
    return when (kind) {
        41 -> result(15) { collab = collabView(a.req(0, "CANVAS"), me) }
        42 -> {
            val id = a.req(0, "CANVAS")
            collabAction(id, me, a)
            // Who left sees the collaboration no more.
            val left = a.i(0) == 10 && a.s(1) == me
            result(15) { collab = if (left) XpCollab().apply { canvasId = id } else collabView(id, me) }
        }
        43 -> {
            val id = a.req(0, "CANVAS")
            val trip = member(store.read("trips", TripArea::class.java), id, me)
            if (trip.roles[me] == MemberRole.PARTICIPANT.code) throw Fail(CoreErrorCategory.FORBIDDEN_WRITE, "CANNOT_INVITE")
            val token = shareToken("invite/$id/$me/${now()}")
            val expires = now() + 7 * 24 * 3600_000L
            store.update("invites", InviteArea::class.java) { it.invites[token] = Invite().apply { canvasId = id; inviterId = me; expiresAtMs = expires } }
            result(16) { invite = XpInvite().apply { this.token = token; url = "$shareOrigin/i/$token"; expiresAt = StandInCore.iso(expires) } }
        }
        44 -> {
            val (invite, trip) = invite(a.req(0, "TOKEN"))
            result(17) {
                invitePreview = XpInvitePreview().apply {
                    canvasId = invite.canvasId
                    title = trip.canvas.title
                    inviterNickname = nickname(invite.inviterId)
                    memberCount = trip.roles.size
                    dayCount = trip.canvas.days.size
                    alreadyMember = me in trip.roles
                }
            }
        }
        45 -> {
            val (invite, _) = invite(a.req(0, "TOKEN"))
            var join = XpJoin()
            store.update("trips", TripArea::class.java) { area ->
                val trip = area.trips.getValue(invite.canvasId)
                val mode = store.read("collab", CollabArea::class.java).trips[invite.canvasId]?.joinMode ?: JoinMode.APPROVAL.code
                join = XpJoin().apply { canvasId = invite.canvasId }
                when {
                    me in trip.roles -> join.apply { status = JoinStatus.JOINED.code; role = trip.roles.getValue(me) }
                    mode == JoinMode.OPEN.code -> {
                        trip.roles[me] = MemberRole.PARTICIPANT.code
                        join.apply { status = JoinStatus.JOINED.code; role = MemberRole.PARTICIPANT.code }
                    }
                    else -> {
                        store.update("collab", CollabArea::class.java) { c ->
                            val requests = c.trips.getOrPut(invite.canvasId) { CollabTrip() }.joinRequests
                            if (requests.none { it.userId == me }) {
                                requests.add(XpJoinRequest().apply { userId = me; nickname = nickname(me); createdAt = StandInCore.iso(now()) })
                            }
                        }
                        join.apply { status = JoinStatus.PENDING.code }
                    }
                }
            }
            result(18) { this.join = join }
        }
        else -> throw Fail(CoreErrorCategory.UNSUPPORTED, "UNKNOWN_OP_$kind")
    }
}

private fun StandInCore.invite(token: String): Pair<Invite, Trip> {
    val invite = store.read("invites", InviteArea::class.java).invites[token]
        ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "INVITE_NOT_FOUND")
    if (invite.expiresAtMs < now()) throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "INVITE_EXPIRED")
    val trip = store.read("trips", TripArea::class.java).trips[invite.canvasId]
        ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "CANVAS_NOT_FOUND")
    return invite to trip
}

internal fun StandInCore.nickname(userId: String): String =
    store.read("profiles", ProfileArea::class.java).profiles[userId]?.nickname
        ?: store.read("session", SessionArea::class.java).accounts.values.firstOrNull { it.userId == userId }?.nickname
        ?: userId

private fun StandInCore.collabView(id: String, me: String): XpCollab {
    val trip = member(store.read("trips", TripArea::class.java), id, me)
    val c = store.read("collab", CollabArea::class.java).trips[id] ?: CollabTrip()
    val people = trip.roles.keys.associateWith { XpCollabPerson().apply { personId = it; nickname = nickname(it) } }
    val items = trip.canvas.days.flatMap { d -> d.items.map { d.index to it } }
    return XpCollab().apply {
        canvasId = id
        contentKind = trip.canvas.contentKind
        myUserId = me
        myRole = trip.roles.getValue(me)
        available = true
        joinMode = c.joinMode
        checkinEnabled = c.checkinEnabled
        checkinLeadMinutes = c.checkinLeadMinutes
        canManage = myRole == MemberRole.OWNER.code
        members = trip.roles.map { (uid, role) -> XpCollabMember().apply { userId = uid; this.role = role; nickname = nickname(uid); isMe = uid == me } }
        joinRequests = if (canManage) c.joinRequests else emptyList()
        proposals = c.proposals.onEach { it.canDecide = canManage && it.status == ProposalStatus.PENDING.code }
        poiCollab = items.map { (day, item) ->
            val signed = c.signups[item.routeItemId].orEmpty()
            val checked = c.checkins[item.routeItemId].orEmpty()
            XpPoiCollab().apply {
                poiId = item.routeItemId
                dayIndex = day
                meSigned = me in signed
                meCheckedIn = checked.any { it.personId == me }
                canCheckIn = c.checkinEnabled && meSigned && !meCheckedIn
                checkinWindowOpen = c.checkinEnabled
                signups = signed.mapNotNull { people[it] }
                checkins = checked
                notCheckedIn = signed.filter { s -> checked.none { it.personId == s } }.mapNotNull { people[it] }
            }
        }
        lastOutcome = c.lastOutcome
    }
}

private fun StandInCore.collabAction(id: String, me: String, a: Args) {
    val poi = a.s(2)
    val userId = a.s(1)
    val action = a.i(0)
    store.update("trips", TripArea::class.java) { area ->
        val trip = member(area, id, me)
        val owner = trip.roles[me] == MemberRole.OWNER.code
        fun manage() { if (!owner) throw Fail(CoreErrorCategory.FORBIDDEN_WRITE, "NOT_OWNER") }
        fun poiExists() { if (trip.canvas.days.none { d -> d.items.any { it.routeItemId == poi } }) throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "POI_NOT_FOUND") }
        store.update("collab", CollabArea::class.java) { ca ->
            val c = ca.trips.getOrPut(id) { CollabTrip() }
            fun proposal() = c.proposals.firstOrNull { it.id == a.l(0) && it.status == ProposalStatus.PENDING.code }
                ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "PROPOSAL_NOT_FOUND")
            when (action) {
                1 -> { poiExists(); c.signups.getOrPut(poi!!) { ArrayList() }.apply { if (me !in this) add(me) } }
                2 -> c.signups[poi]?.remove(me)
                3 -> {
                    poiExists()
                    if (!c.checkinEnabled) throw Fail(CoreErrorCategory.CONFLICT, "CHECKIN_DISABLED")
                    if (me !in c.signups[poi].orEmpty()) throw Fail(CoreErrorCategory.CONFLICT, "NOT_SIGNED_UP")
                    c.checkins.getOrPut(poi!!) { ArrayList() }.add(XpCollabCheckin().apply { personId = me; nickname = nickname(me); checkedAt = StandInCore.iso(now()) })
                }
                4 -> {
                    val found = area.searches[a.s(3)]?.items?.getOrNull(a.i(4, -1))
                        ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "SEARCH_RESULT_GONE")
                    c.proposals.add(XpCollabProposal().apply {
                        this.id = c.nextProposal++
                        poiName = found.name
                        city = found.city
                        note = a.s(4)
                        proposerUserId = me
                        proposerNickname = nickname(me)
                        createdAt = StandInCore.iso(now())
                    })
                }
                5 -> {
                    manage()
                    val p = proposal()
                    val day = trip.canvas.days.getOrNull(a.i(1, -1)) ?: throw Fail(CoreErrorCategory.VALIDATION, "DAY_OUT_OF_RANGE")
                    val existing = trip.canvas.days.firstOrNull { d -> d.items.any { it.name == p.poiName } }
                    c.lastOutcome = when {
                        existing === day -> 1
                        existing != null -> { val item = existing.items.first { it.name == p.poiName }; existing.items = existing.items - item; day.items = day.items + item; 2 }
                        else -> {
                            day.items = day.items + XpTripItem().apply {
                                routeItemId = "$id-p${p.id}"
                                name = p.poiName
                                city = p.city
                                mapPoint = geo(p.poiName, p.city)
                                routePoint = mapPoint
                            }
                            3
                        }
                    }
                    p.status = ProposalStatus.ADOPTED.code
                    p.decidedAt = StandInCore.iso(now())
                    trip.revise(now())
                }
                6 -> { manage(); proposal().apply { status = ProposalStatus.DISMISSED.code; decidedAt = StandInCore.iso(now()) } }
                7 -> {
                    manage()
                    if (!c.joinRequests.removeIf { it.userId == userId }) throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "REQUEST_NOT_FOUND")
                    trip.roles[userId!!] = a.i(2).takeIf { it == MemberRole.EDITOR.code } ?: MemberRole.PARTICIPANT.code
                }
                8 -> { manage(); if (!c.joinRequests.removeIf { it.userId == userId }) throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "REQUEST_NOT_FOUND") }
                9, 10 -> {
                    // Anyone may leave (remove themself); everything else here is the owner's.
                    if (action != 10 || userId != me) manage()
                    if (userId == null || userId !in trip.roles) throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "MEMBER_NOT_FOUND")
                    if (userId == trip.ownerId) throw Fail(CoreErrorCategory.CONFLICT, "OWNER_FIXED")
                    if (action == 10) trip.roles.remove(userId)
                    else trip.roles[userId] = a.i(2).takeIf { it == MemberRole.EDITOR.code || it == MemberRole.PARTICIPANT.code }
                        ?: throw Fail(CoreErrorCategory.VALIDATION, "ROLE_INVALID")
                }
                11 -> { manage(); c.checkinEnabled = a.b(0); c.checkinLeadMinutes = a.i(5).toLong() }
                12 -> {
                    manage()
                    c.joinMode = a.i(3).takeIf { it == JoinMode.OPEN.code || it == JoinMode.APPROVAL.code }
                        ?: throw Fail(CoreErrorCategory.VALIDATION, "JOIN_MODE_INVALID")
                }
                else -> throw Fail(CoreErrorCategory.VALIDATION, "ACTION_UNKNOWN")
            }
        }
    }
}

// ---- profile, feedback, reservations, reminders, photos, voice, parking ---------------------------

internal fun StandInCore.account(kind: Int, a: Args): NativeResult {
    if (kind == 81) return voice(a)
    val me = me()
    return when (kind) {
        46 -> result(19) { profile = profile(me) }
        47, 58 -> {
            online()
            // Either update may rename; a nickname left out keeps the old one.
            val name = a.s(0)?.trim()
            if (name != null && name.isEmpty()) throw Fail(CoreErrorCategory.VALIDATION, "NAME_EMPTY")
            if (name != null && name.length > 20) throw Fail(CoreErrorCategory.VALIDATION, "NAME_TOO_LONG")
            val photo = a.raw.bytes.firstOrNull()?.takeIf { it.isNotEmpty() }
            store.update("profiles", ProfileArea::class.java) { area ->
                val p = area.profiles.getOrPut(me) { profile(me) }
                if (name != null) p.nickname = name
                if (photo != null) {
                    val file = File(store.dir, "avatars/$me-${StandInCore.digest(String(photo, Charsets.ISO_8859_1)).take(8)}.img")
                    file.parentFile.mkdirs()
                    file.writeBytes(photo)
                    p.avatarUrl = file.toURI().toString()
                }
                if (kind == 58) {
                    // The reference is kept as sent, so a preset stays a preset.
                    p.avatarUrl = a.req(1, "AVATAR")
                }
            }
            result(19) { profile = profile(me) }
        }
        48 -> {
            online()
            val message = a.s(2)?.trim().orEmpty()
            // Feedback needs a message or an image; an account-deletion request (purpose 2) needs neither.
            if (a.i(0) != 2 && message.isEmpty() && a.raw.images.isNullOrEmpty()) throw Fail(CoreErrorCategory.VALIDATION, "FEEDBACK_EMPTY")
            val key = a.s(3) ?: StandInCore.digest("$me/$message/${now()}")
            var feedbackId = ""
            store.update("profiles", ProfileArea::class.java) { area ->
                feedbackId = area.feedback.getOrPut(key) { "fb" + (area.feedback.size + 1) }
            }
            result(20) { feedback = XpFeedback().apply { this.feedbackId = feedbackId } }
        }
        49 -> {
            val trip = member(store.read("trips", TripArea::class.java), a.req(0, "CANVAS"), me)
            result(23) {
                reservationTargets = XpReservationTargets().apply {
                    canvasId = trip.canvas.canvasId
                    targets = trip.canvas.days.flatMap { d ->
                        d.items.filter { BOOKED.containsMatchIn(it.name.orEmpty()) }
                            .map { XpReservationTarget().apply { poiId = it.routeItemId; poiName = it.name; dayIndex = d.index } }
                    }
                }
            }
        }
        50 -> {
            val trip = member(store.read("trips", TripArea::class.java), a.req(0, "CANVAS"), me)
            val wanted = a.raw.stringLists.firstOrNull().orEmpty()
            val items = wanted.map { poiId ->
                val hit = trip.canvas.days.firstNotNullOfOrNull { d -> d.items.firstOrNull { it.routeItemId == poiId }?.let { d to it } }
                XpReservationItem().apply {
                    this.poiId = poiId
                    found = hit != null
                    val needs = hit != null && BOOKED.containsMatchIn(hit.second.name.orEmpty())
                    required = if (needs) ReservationRequired.REQUIRED.code else ReservationRequired.NOT_REQUIRED.code
                    if (needs) {
                        channelKind = ReservationChannel.H5.code
                        channelName = hit!!.second.name
                        method = "online"
                        advanceDays = 7
                        releaseTime = "00:00"
                        bookableFromMs = bookableFrom(hit.first.date)
                    }
                }
            }
            result(21) {
                reservations = XpReservations().apply {
                    canvasId = trip.canvas.canvasId
                    this.items = items
                    strongCount = items.count { it.required == ReservationRequired.REQUIRED.code }
                }
            }
        }
        51 -> {
            val id = a.req(0, "CANVAS")
            member(store.read("trips", TripArea::class.java), id, me)
            result(22) { reminders = XpReminders().apply { canvasId = id; items = store.read("reminders", ReminderArea::class.java).reminders["$me/$id"].orEmpty() } }
        }
        52 -> {
            store.update("reminders", ReminderArea::class.java) { area ->
                val removed = area.reminders.filterKeys { it.startsWith("$me/") }.values.any { list -> list.removeIf { it.id == a.l(0) } }
                if (!removed) throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "REMINDER_NOT_FOUND")
            }
            void()
        }
        53 -> {
            // Subscribing turns on a booking-open reminder for every place needing a booking in my trips.
            online()
            val trips = store.read("trips", TripArea::class.java).trips.values.filter { me in it.roles }
            // A place whose sale has already started gets no reminder; when that is all there is, the subscription is refused.
            var added = 0
            var started = 0
            store.update("reminders", ReminderArea::class.java) { area ->
                trips.forEach { trip ->
                    val list = area.reminders.getOrPut("$me/${trip.canvas.canvasId}") { ArrayList() }
                    trip.canvas.days.forEach { d ->
                        d.items.filter { BOOKED.containsMatchIn(it.name.orEmpty()) && list.none { r -> r.poiName == it.name } }.forEach {
                            if ((bookableFrom(d.date) ?: Long.MAX_VALUE) <= now()) { started++; return@forEach }
                            added++
                            list.add(XpReminderItem().apply {
                                id = area.nextId++
                                poiName = it.name
                                city = it.city
                                channelName = it.name
                                releaseTime = "00:00"
                                bookableFromMs = bookableFrom(d.date)
                                remindAtMs = bookableFromMs
                                status = "scheduled"
                            })
                        }
                    }
                }
            }
            if (added == 0 && started > 0) throw Fail(CoreErrorCategory.VALIDATION, "SALE_ALREADY_STARTED")
            void()
        }
        in 93..96 -> parking(kind, a)
        else -> throw Fail(CoreErrorCategory.UNSUPPORTED, "UNKNOWN_OP_$kind")
    }
}

private fun bookableFrom(date: String?): Long? = date?.let {
    runCatching { java.time.LocalDate.parse(it).minusDays(7).atStartOfDay(java.time.ZoneOffset.ofHours(8)).toInstant().toEpochMilli() }.getOrNull()
}

private fun StandInCore.profile(me: String): XpProfile =
    store.read("profiles", ProfileArea::class.java).profiles[me]
        ?: XpProfile().apply { userId = me; nickname = nickname(me) }

/** The stand-in has no speech recogniser: it reports the recording's length from its WAV header. */
private fun StandInCore.voice(a: Args): NativeResult {
    online()
    val wav = a.raw.bytes.firstOrNull() ?: throw Fail(CoreErrorCategory.VALIDATION, "AUDIO_REQUIRED")
    if (wav.size < 44 || String(wav, 0, 4, Charsets.US_ASCII) != "RIFF" || String(wav, 8, 4, Charsets.US_ASCII) != "WAVE") {
        throw Fail(CoreErrorCategory.PARSE, "AUDIO_NOT_WAV")
    }
    val byteRate = java.nio.ByteBuffer.wrap(wav, 28, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).int
    if (byteRate <= 0) throw Fail(CoreErrorCategory.PARSE, "AUDIO_NOT_WAV")
    val samples = wav.copyOfRange(44, wav.size)
    if (samples.all { it == 0.toByte() }) throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "NO_SPEECH")
    val seconds = samples.size.toDouble() / byteRate
    return result(37) { voiceTranscript = "语音 %.1f 秒".format(seconds) }
}

private fun StandInCore.parking(kind: Int, a: Args): NativeResult {
    val scope = a.req(0, "SCOPE")
    var state = XpParkingState()
    var conflict = false
    store.update("parking", ParkingArea::class.java) { area ->
        state = area.scopes[scope] ?: XpParkingState()
        when (kind) {
            94 -> {
                val lat = a.d(0)
                val lng = a.d(1)
                if (lat !in -90.0..90.0 || lng !in -180.0..180.0) throw Fail(CoreErrorCategory.VALIDATION, "POINT_INVALID")
                // A spot saved over another one elsewhere conflicts with it until the user resolves
                // which one holds (a new note on the same spot does not).
                val replaced = state.point?.takeIf { it.latitude != lat || it.longitude != lng }
                state.point = XpParkingPoint(lat, lng, a.d(2), a.s(1), a.b(0), a.s(2))
                state.version = maxOf(state.version, 0L) + 1
                conflict = replaced != null
            }
            95 -> { state.point = null; state.version = maxOf(state.version, 0L) + 1 }
            96 -> {
                // 2: the user went back to the car, so the spot is cleared; 1: the spot is kept.
                if (a.i(0) == 2) state.point = null
                state.version = maxOf(state.version, 0L) + 1
            }
        }
        state.syncState = when {
            networkState == 1 && kind != 93 -> XpParkingState.PENDING
            conflict || (kind == 93 && state.syncState == XpParkingState.CONFLICT) -> XpParkingState.CONFLICT
            else -> XpParkingState.SYNCED
        }
        state.conflictIsClear = state.point == null
        area.scopes[scope] = state
    }
    return result(3) { parking = state }
}

// ---- articles ------------------------------------------------------------------------------------

/** The community's articles are the trips their owners shared (personal articles, kind 2). */
internal fun StandInCore.articles(kind: Int, a: Args): NativeResult {
    val trips = store.read("trips", TripArea::class.java).trips
    fun source(id: String, k: Int) = XpArticleSource().apply { this.id = id; this.kind = k }
    fun reading(id: String, k: Int, cached: Boolean): XpArticleReading {
        if (cached) {
            return store.read("articles", ArticleArea::class.java).cached["$k/$id"]?.apply { fromCache = true; this.cached = true }
                ?: throw Fail(CoreErrorCategory.NEEDS_NETWORK, "ARTICLE_NOT_CACHED")
        }
        online()
        val trip = trips[id]?.takeIf { k != 1 && it.shareToken != null } ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "ARTICLE_NOT_FOUND")
        val article = XpArticleReading().apply {
            this.source = source(id, k)
            articleId = id
            title = trip.canvas.title.orEmpty()
            revision = trip.updatedAtMs
            publication = XpArticlePublication().apply { publisherLabel = nickname(trip.ownerId) }
            renderJson = com.google.gson.Gson().toJson(mapOf(
                "title" to title,
                "days" to trip.canvas.days.map { d -> mapOf("day" to d.index + 1, "city" to d.city, "places" to d.items.map { it.name }) },
            ))
            fetchedAtMs = now()
        }
        store.update("articles", ArticleArea::class.java) { it.cached["$k/$id"] = article }
        return article
    }
    return when (kind) {
        68, 69 -> result(30) { article = reading(a.req(0, "ARTICLE"), a.i(0, 2), cached = kind == 68) }
        70 -> {
            online()
            val cursor = a.i(1)
            val limit = a.i(2).coerceIn(1, 50)
            val author = a.s(0)?.takeIf { it.isNotBlank() }
            val shared = trips.values.filter { it.shareToken != null && (author == null || it.ownerId == author) }
                .sortedByDescending { it.updatedAtMs }
            val page = shared.drop(cursor).take(limit)
            result(31) {
                articleList = XpArticleList().apply {
                    items = page.map { t -> XpArticleListItem().apply { this.source = source(t.canvas.canvasId, 2); title = t.canvas.title.orEmpty(); articleStatus = 1 } }.toTypedArray()
                    pageSize = limit
                    nextPage = (cursor + limit).toLong().takeIf { it < shared.size }
                    nextCursor = nextPage?.toString()
                    fetchedAtMs = now()
                }
            }
        }
        71 -> throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "ASSET_NOT_FOUND")
        72 -> {
            val me = me()
            val offset = a.i(1)
            val limit = a.i(2).coerceIn(1, 100)
            val mine = trips.values.filter { it.roles[me] == MemberRole.OWNER.code }.sortedByDescending { it.updatedAtMs }
            result(33) {
                travelCandidates = XpArticleTravelCandidates().apply {
                    this.source = source(a.req(0, "ARTICLE"), a.i(0, 2))
                    pageSize = limit
                    page = offset / limit
                    totalElements = mine.size.toLong()
                    items = mine.drop(offset).take(limit).map { t ->
                        XpArticleTravelTarget().apply {
                            canvasId = t.canvas.canvasId.orEmpty()
                            title = t.canvas.title.orEmpty()
                            contentKind = t.canvas.contentKind
                            offlineReadable = true
                            updatedAt = StandInCore.iso(t.updatedAtMs)
                            articleSource = t.canvas.articleSource
                        }
                    }.toTypedArray()
                }
            }
        }
        73 -> {
            val me = me()
            online()
            val id = a.req(0, "ARTICLE")
            val original = trips[id]?.takeIf { it.shareToken != null } ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "ARTICLE_NOT_FOUND")
            var copyId = ""
            store.update("trips", TripArea::class.java) { area ->
                copyId = copyTrip(area, original.canvas, me)
                area.trips.getValue(copyId).canvas.articleSource = XpCanvasArticleSource().apply { workId = id; articleId = id; revision = original.updatedAtMs }
                // Each day of the copy is introduced by the article's text of that day: its city and places.
                area.trips.getValue(copyId).canvas.days.zip(original.canvas.days).forEach { (d, from) ->
                    d.articleIntroduction = XpArticleIntroduction().apply {
                        sourceArticleId = id; sourceRevision = original.updatedAtMs; sourceDayIndex = from.index + 1L
                        text = (listOfNotNull(from.city) + from.items.mapNotNull { it.name }).joinToString(" · ")
                    }
                }
            }
            result(34) {
                makeSame = XpArticleMakeSame().apply {
                    this.source = source(id, a.i(0, 2))
                    canvasId = copyId
                    planSessionUuid = java.util.UUID.nameUUIDFromBytes("$id/$copyId/${a.ol(0)}".toByteArray()).toString()
                }
            }
        }
        89 -> {
            val me = me()
            val canvasId = a.req(0, "CANVAS")
            val origin = member(store.read("trips", TripArea::class.java), canvasId, me).canvas.articleSource
                ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "NO_SOURCE_ARTICLE")
            result(30) { article = reading(origin.articleId ?: origin.workId, 2, cached = a.b(0)) }
        }
        else -> throw Fail(CoreErrorCategory.UNSUPPORTED, "UNKNOWN_OP_$kind")
    }
}
