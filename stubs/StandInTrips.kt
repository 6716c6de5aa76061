package stubs

import com.ixtanor.core.shared.ContentKind
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.DraftStatus
import com.ixtanor.core.shared.EditKind
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.NativeResult
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpCanvasList
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.core.shared.XpDraftView
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.core.shared.XpGeo
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpJalvenorMap
import com.ixtanor.core.shared.XpJalvenorOverviewMap
import com.ixtanor.core.shared.XpJalvenorOverviewPath
import com.ixtanor.core.shared.XpJalvenorOverviewStop
import com.ixtanor.core.shared.XpJalvenorTripLink
import com.ixtanor.core.shared.XpJalvenorTripLinks
import com.ixtanor.core.shared.XpLink
import com.ixtanor.core.shared.XpMapEdge
import com.ixtanor.core.shared.XpMapPoint
import com.ixtanor.core.shared.XpMapRequest
import com.ixtanor.core.shared.XpPlaceSharePreview
import com.ixtanor.core.shared.XpPoiSearch
import com.ixtanor.core.shared.XpPoiSearchItem
import com.ixtanor.core.shared.XpPoster
import com.ixtanor.core.shared.XpPosterDay
import com.ixtanor.core.shared.XpPosterItem
import com.ixtanor.core.shared.XpPosterStat
import com.ixtanor.core.shared.XpShare
import com.ixtanor.core.shared.XpSharedCopy
import com.ixtanor.core.shared.XpTripCreation
import com.ixtanor.core.shared.XpTripItem
import java.net.URI
import java.net.URLEncoder

/*
 * Stands in for the native core's trips (canvases with days, items and road-book stops), their
 * edits and offline drafts, trip creation, place search, routes, posters, shares and links.
 * State: <dataRoot>/standin/trips.json. "AI" trip creation builds the trip from the request's words
 * (day count, city, places); place search filters the places the stored trips know, plus the query
 * itself as a place; map routes are the map app's own route link built from the two points.
 */

internal class Trip {
    var canvas = XpCanvas()
    var ownerId = ""
    var roles = LinkedHashMap<String, Int>()
    var starred = LinkedHashMap<String, Long>()
    var updatedAtMs = 0L
    var shareToken: String? = null

    /** Edits made while offline: shown as drafts and applied over the canvas until flushed or discarded. */
    var pending = ArrayList<PendingEdit>()

    /** Each write gives a new revision, read in whole seconds: never in the same second as the last one. */
    fun revise(nowMs: Long) {
        updatedAtMs = if (nowMs / 1000 > updatedAtMs / 1000) nowMs else updatedAtMs + 1000
    }
}

internal class PendingEdit {
    var draftId = ""
    var edit: XpEdit? = null
    /** Its maker (a draft stays on the device it was made on) and the trip's revision it was made against. */
    var userId = ""
    var baseMs = 0L
}

internal class CreationTask {
    var taskId = 0L
    var userId = ""
    var message = ""
    var dayCount = 0
    var roadCanvasId: String? = null
    var occurrenceId: String? = null
    var polls = 0
    var cancelled = false
    var canvasId: String? = null
}

internal class TripArea {
    var nextTrip = 1
    var nextTask = 1L
    var nextDraft = 1
    var trips = LinkedHashMap<String, Trip>()
    var tasks = LinkedHashMap<String, CreationTask>()
    var searches = LinkedHashMap<String, XpPoiSearch>()
    var links = ArrayList<XpJalvenorTripLink>()
    var placeShares = LinkedHashMap<String, String>()
}

private val WORD_SPLIT = Regex("[\\s,，、;；。.!！?？:：]+")
private val DAY_COUNT = Regex("(\\d{1,2})\\s*(天|日|晚|days?|d\\b)", RegexOption.IGNORE_CASE)
private val FILLER = setOf("day", "days", "trip", "in", "to", "a", "the", "for", "and", "去", "玩", "旅行", "旅游", "的", "和", ROAD_WORD)

/** A request that asks for a self-drive trip ("自驾") is planned as a road book: its places are stops on a driven route. */
private const val ROAD_WORD = "自驾"

internal fun StandInCore.trips(kind: Int, a: Args): NativeResult {
    // Place search, shared trips, links and routes need no signed-in user.
    val me by lazy { me() }
    return when (kind) {
        7 -> { online(); result(5) { canvasList = list(me, cached = false) } }
        8 -> result(5) { canvasList = list(me, cached = true) }
        85 -> { online(); result(5) { canvasList = list(me, cached = false, tripsOnly = true) } }
        9 -> {
            online()
            val id = a.req(0, "CANVAS")
            store.update("trips", TripArea::class.java) { area ->
                val trip = member(area, id, me)
                if (a.b(0)) trip.starred[me] = now() else trip.starred.remove(me)
            }
            result(5) { canvasList = list(me, cached = false) }
        }
        10 -> canvasResult(a.req(0, "CANVAS"), me, cached = true)
        11 -> { online(); canvasResult(a.req(0, "CANVAS"), me, cached = false) }
        12 -> {
            online()
            val id = a.req(0, "CANVAS")
            editor(store.read("trips", TripArea::class.java), id, me)
            canvasResult(id, me, cached = false)
        }
        13 -> edit(me, a.req(0, "CANVAS"), readEdit(a))
        14 -> {
            online()
            val id = a.req(0, "CANVAS")
            val name = a.req(1, "NAME").trim()
            if (name.length > 60) throw Fail(CoreErrorCategory.VALIDATION, "NAME_TOO_LONG")
            store.update("trips", TripArea::class.java) { area ->
                editor(area, id, me).apply { canvas.title = name; revise(now()) }
            }
            canvasResult(id, me, cached = false)
        }
        15, 16, 17 -> drafts(kind, me, a)
        18, 19, 20 -> roadProgress(kind, me, a)
        21 -> {
            val id = a.req(0, "CANVAS")
            store.update("trips", TripArea::class.java) { area ->
                val trip = member(area, id, me)
                val day = a.i(0)
                if (day !in trip.canvas.days.indices) throw Fail(CoreErrorCategory.VALIDATION, "DAY_OUT_OF_RANGE")
                trip.canvas.selectedDayIndex = day
            }
            canvasResult(id, me, cached = false)
        }
        22 -> {
            online()
            val id = a.req(0, "CANVAS")
            store.update("trips", TripArea::class.java) { area ->
                val trip = member(area, id, me)
                // The owner deletes the trip; anyone else leaves it.
                if (trip.ownerId == me) area.trips.remove(id) else trip.roles.remove(me)
            }
            result(5) { canvasList = list(me, cached = false) }
        }
        23 -> { online(); poiSearch(a) }
        24 -> { online(); result(8) { share = share(me, a.req(0, "CANVAS")) } }
        25 -> {
            online()
            val area = store.read("trips", TripArea::class.java)
            val token = a.req(0, "TOKEN")
            val id = area.trips.entries.firstOrNull { it.value.shareToken == token }?.key ?: area.placeShares[token]
                ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "SHARE_NOT_FOUND")
            result(6) { canvas = view(area.trips.getValue(id), currentSession().userId.orEmpty(), cached = false) }
        }
        26 -> sharedCopy(me, a.req(0, "TOKEN"))
        27 -> result(10) { link = parseLink(a.req(0, "URL")) }
        28 -> result(11) { mapRequest = route(a) }
        29 -> result(12) { poster = poster(me, a.req(0, "CANVAS")) }
        77 -> roadMap(me, a)
        80 -> overview(me, a)
        82 -> result(38) { jalvenorTripLinks = links(a.req(0, "CANVAS"), null) }
        83 -> tripLink(me, a)
        84 -> {
            val road = a.req(0, "CANVAS")
            store.update("trips", TripArea::class.java) { area ->
                member(area, road, me)
                if (!area.links.removeIf { it.roadCanvasId == road && it.occurrenceId == a.s(1) && it.tripCanvasId == a.s(2) }) {
                    throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "LINK_NOT_FOUND")
                }
            }
            void()
        }
        86 -> createStart(me, a)
        87 -> createPoll(me, a.l(0))
        88 -> {
            store.update("trips", TripArea::class.java) { area ->
                val task = area.tasks[a.l(0).toString()]?.takeIf { it.userId == me }
                    ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "TASK_NOT_FOUND")
                if (task.canvasId != null) throw Fail(CoreErrorCategory.CONFLICT, "TASK_FINISHED")
                task.cancelled = true
            }
            void()
        }
        92 -> { online(); canvasResult(a.req(0, "CANVAS"), me, cached = false) }
        97, 98 -> placeShare(kind, me, a)
        else -> throw Fail(CoreErrorCategory.UNSUPPORTED, "UNKNOWN_OP_$kind")
    }
}

// ---- access -----------------------------------------------------------------------------------

internal fun member(area: TripArea, id: String, me: String): Trip {
    val trip = area.trips[id] ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "CANVAS_NOT_FOUND")
    if (me !in trip.roles) throw Fail(CoreErrorCategory.READ_DENIED, "NOT_A_MEMBER")
    return trip
}

internal fun editor(area: TripArea, id: String, me: String): Trip {
    val trip = member(area, id, me)
    val role = trip.roles[me]
    if (role != MemberRole.OWNER.code && role != MemberRole.EDITOR.code) throw Fail(CoreErrorCategory.FORBIDDEN_WRITE, "NOT_AN_EDITOR")
    return trip
}

private fun StandInCore.canvasResult(id: String, me: String, cached: Boolean): NativeResult {
    val trip = member(store.read("trips", TripArea::class.java), id, me)
    return result(6) { canvas = view(trip, me, cached) }
}

/** The canvas as [me] sees it: my pending offline edits applied over it and listed as drafts. */
internal fun StandInCore.view(trip: Trip, me: String, cached: Boolean): XpCanvas = trip.canvas.apply {
    val mine = trip.pending.filter { it.userId == me }
    mine.forEach { p -> runCatching { applyEdit(this, p.edit!!) } }
    drafts = mine.map { p ->
        XpDraftView().apply {
            // A draft whose base revision the trip has moved past (another edit came first) is in conflict.
            status = (if (p.baseMs == trip.updatedAtMs) DraftStatus.DIRTY else DraftStatus.CONFLICT).code
            baseUpdatedAt = StandInCore.iso(p.baseMs)
            // A draft is known by what it edits: its target (or its own id) and its field.
            targetKey = p.edit?.targetId ?: p.draftId
            field = draftField(p.edit)
            value = p.edit?.stringValue ?: p.edit?.intValue?.toString()
        }
    }
    memberRole = trip.roles[me] ?: MemberRole.NONE.code
    canEdit = memberRole == MemberRole.OWNER.code || memberRole == MemberRole.EDITOR.code
    hasDisplay = true
    hasEditable = canEdit
    fromCache = cached
    isPublic = trip.shareToken != null
    displayFetchedAtMs = trip.updatedAtMs
    editableFetchedAtMs = trip.updatedAtMs
    editableUpdatedAt = StandInCore.iso(trip.updatedAtMs)
}

internal fun StandInCore.list(me: String, cached: Boolean, tripsOnly: Boolean = false): XpCanvasList {
    val area = store.read("trips", TripArea::class.java)
    val collab = store.read("collab", CollabArea::class.java)
    val mine = area.trips.values.filter { me in it.roles }
        .filter { !tripsOnly || (it.canvas.contentKind == ContentKind.TRIP.code && it.roles[me] != MemberRole.PARTICIPANT.code) }
        .sortedWith(compareByDescending<Trip> { it.starred[me] ?: 0L }.thenByDescending { it.updatedAtMs }.thenByDescending { it.canvas.canvasId?.drop(1)?.toIntOrNull() ?: 0 })
    return XpCanvasList().apply {
        fromCache = cached
        fetchedAtMs = now()
        items = mine.map { trip ->
            val c = trip.canvas
            XpCanvasListItem().apply {
                id = c.canvasId
                title = c.title
                val cities = c.days.mapNotNull { it.city }.distinct()
                destinationName = cities.firstOrNull()
                this.cities = cities
                listCityThumbnail = cities.firstOrNull()?.let { cityThumbnail(it) }
                dateStart = c.days.firstOrNull()?.date
                dateEnd = c.days.lastOrNull()?.date
                updatedAt = StandInCore.iso(trip.updatedAtMs)
                dayCount = c.days.size
                hasCachedDetail = true
                contentKind = c.contentKind
                memberRole = trip.roles.getValue(me)
                starred = me in trip.starred
                starredAtMs = trip.starred[me] ?: 0L
                collab.trips[c.canvasId]?.let { t ->
                    pendingProposalCount = t.proposals.count { it.status == 1 }
                    pendingJoinCount = t.joinRequests.size
                }
            }
        }
    }
}

// ---- edits and drafts -------------------------------------------------------------------------

private fun readEdit(a: Args) = XpEdit(a.i(0)).apply {
    targetId = a.s(1)
    otherId = a.s(2)
    stringValue = a.s(3)
    searchId = a.s(4)
    dayIndex = a.i(1, -1)
    targetIndex = a.i(2, -1)
    targetDayIndex = a.i(3, -1)
    searchIndex = a.i(4, -1)
    transportMode = a.i(5)
    intValue = a.ol(0) ?: a.raw.longs.firstOrNull()
}

/** Online an edit is saved at once; offline it is kept as a draft until flushed (op 17) or retried (op 15). */
private fun StandInCore.edit(me: String, id: String, edit: XpEdit): NativeResult {
    store.update("trips", TripArea::class.java) { area ->
        val trip = editor(area, id, me)
        val searches = area.searches
        if (networkState == 1) {
            // Checked now against the canvas with earlier drafts applied, so a bad edit fails at once.
            applyEdit(view(store.read("trips", TripArea::class.java).trips.getValue(id), me, true), edit, searches)
            trip.pending.add(PendingEdit().apply { draftId = "d" + area.nextDraft++; this.edit = edit; userId = me; baseMs = trip.updatedAtMs })
        } else {
            applyEdit(trip.canvas, edit, searches)
            trip.revise(now())
        }
    }
    return canvasResult(id, me, cached = false)
}

private fun StandInCore.drafts(kind: Int, me: String, a: Args): NativeResult {
    val id = a.req(0, "CANVAS")
    if (kind == 16 && a.s(1)?.startsWith("ledger:") == true) return ledger(16, a)
    if (kind != 16) online()
    store.update("trips", TripArea::class.java) { area ->
        val trip = editor(area, id, me)
        // A flush sends the drafts still on the trip's revision; a conflicting one waits for its retry or discard.
        val mine = trip.pending.filter { it.userId == me }
        val chosen = if (kind == 17) mine.filter { it.baseMs == trip.updatedAtMs } else mine.filter { (it.edit?.targetId ?: it.draftId) == a.s(1) && draftField(it.edit) == a.s(2) }
        if (kind != 17 && chosen.isEmpty()) throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "DRAFT_NOT_FOUND")
        if (kind != 16) {
            val base = trip.updatedAtMs
            chosen.forEach { applyEdit(trip.canvas, it.edit!!, area.searches) }
            trip.revise(now())
            // My drafts that were on the revision just saved over now build on the new one.
            mine.filter { it.baseMs == base }.forEach { it.baseMs = trip.updatedAtMs }
        }
        trip.pending.removeAll(chosen.toSet())
    }
    return canvasResult(id, me, cached = false)
}

private fun draftField(edit: XpEdit?) = when (edit?.kind) {
    EditKind.MEMO -> "memo"
    EditKind.RB_ACTIVITY_MEMO -> "rb_memo"
    else -> edit?.kind.toString()
}

internal fun applyEdit(c: XpCanvas, e: XpEdit, searches: Map<String, XpPoiSearch> = emptyMap()) {
    fun day(index: Int) = c.days.getOrNull(index) ?: throw Fail(CoreErrorCategory.VALIDATION, "DAY_OUT_OF_RANGE")
    fun item(): Pair<XpCanvasDay, XpTripItem> = c.days.firstNotNullOfOrNull { d -> d.items.firstOrNull { it.routeItemId == e.targetId }?.let { d to it } }
        ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "ITEM_NOT_FOUND")
    fun stop() = c.days.flatMap { it.stops }.firstOrNull { it.occurrenceId == e.targetId }
        ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "STOP_NOT_FOUND")
    fun minutes() = e.intValue?.takeIf { it in 0..24 * 60 } ?: throw Fail(CoreErrorCategory.VALIDATION, "MINUTES_OUT_OF_RANGE")
    when (e.kind) {
        EditKind.MEMO -> item().second.apply { memoEditorInitial = e.stringValue; hasUserMemo = !e.stringValue.isNullOrBlank() }
        EditKind.DURATION -> item().second.apply { durationMinutes = minutes(); endMinutes = startMinutes?.plus(durationMinutes!!) }
        EditKind.START_MINUTES -> item().second.apply { startMinutes = minutes(); endMinutes = durationMinutes?.plus(startMinutes!!) }
        EditKind.START_DATE -> {
            val start = runCatching { java.time.LocalDate.parse(e.stringValue) }.getOrNull()
                ?: throw Fail(CoreErrorCategory.VALIDATION, "DATE_INVALID")
            c.startDate = start.toString()
            c.days.forEachIndexed { i, d -> d.date = start.plusDays(i.toLong()).toString() }
        }
        EditKind.DAY_CITY -> day(e.dayIndex).city = e.stringValue?.takeIf { it.isNotBlank() } ?: throw Fail(CoreErrorCategory.VALIDATION, "CITY_REQUIRED")
        EditKind.MOVE_TO_INDEX, EditKind.MOVE_TO_DAY -> {
            val (from, it) = item()
            val to = if (e.kind == EditKind.MOVE_TO_DAY) day(e.targetDayIndex) else from
            from.items = from.items - it
            val at = e.targetIndex.takeIf { i -> i in 0..to.items.size } ?: to.items.size
            to.items = to.items.toMutableList().apply { add(at, it) }
        }
        EditKind.TRANSPORT_MODE -> item().second.nextMode = e.transportMode
        EditKind.ADD_POI -> {
            val found = searches[e.searchId]?.items?.getOrNull(e.searchIndex)
                ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "SEARCH_RESULT_GONE")
            val d = day(e.dayIndex)
            d.items = d.items + XpTripItem().apply {
                routeItemId = StandInCore.digest("${c.canvasId}/${found.name}/${d.items.size}/${e.dayIndex}").take(12)
                name = found.name
                city = found.city
                address = found.address
                subType = found.subType
                mapPoint = found.mapPoint
                routePoint = found.mapPoint
            }
        }
        EditKind.INSERT_DAY_AFTER -> {
            val after = day(e.dayIndex)
            c.days = c.days.toMutableList().apply { add(e.dayIndex + 1, XpCanvasDay().apply { city = after.city }) }
            renumber(c)
        }
        EditKind.REMOVE_EMPTY_DAY -> {
            if (day(e.dayIndex).items.isNotEmpty()) throw Fail(CoreErrorCategory.CONFLICT, "DAY_NOT_EMPTY")
            if (c.days.size == 1) throw Fail(CoreErrorCategory.VALIDATION, "LAST_DAY")
            c.days = c.days.filterIndexed { i, _ -> i != e.dayIndex }
            renumber(c)
        }
        EditKind.REMOVE_POI -> item().let { (d, it) -> d.items = d.items - it }
        EditKind.RB_ACTIVITY_MEMO -> stop().memo = e.stringValue
        EditKind.RB_ACTIVITY_DURATION -> stop().durationMinutes = minutes()
        else -> throw Fail(CoreErrorCategory.VALIDATION, "EDIT_KIND_UNKNOWN")
    }
}

private fun renumber(c: XpCanvas) {
    val start = c.startDate?.let { runCatching { java.time.LocalDate.parse(it) }.getOrNull() }
    c.days.forEachIndexed { i, d ->
        d.index = i
        d.dayId = d.dayId ?: StandInCore.digest("${c.canvasId}/day/$i/${System.nanoTime()}").take(10)
        d.date = start?.plusDays(i.toLong())?.toString()
        d.mapEdges = (1 until d.items.size).map { k -> XpMapEdge().apply { fromItem = k - 1; toItem = k } }
    }
}

// ---- trip creation ----------------------------------------------------------------------------

private fun StandInCore.createStart(me: String, a: Args): NativeResult {
    online()
    val message = a.s(0)?.trim().orEmpty()
    val road = a.s(1)
    if (message.isEmpty() && road == null) throw Fail(CoreErrorCategory.VALIDATION, "TRIP_CREATE_MESSAGE_REQUIRED")
    var task = CreationTask()
    store.update("trips", TripArea::class.java) { area ->
        if (road != null) member(area, road, me)
        task = CreationTask().apply {
            taskId = area.nextTask++
            userId = me
            this.message = message
            dayCount = a.i(0)
            roadCanvasId = road
            occurrenceId = a.s(2)
        }
        area.tasks[task.taskId.toString()] = task
    }
    return result(39) { tripCreation = creation(task) }
}

/** Each poll moves the plan one step on (stages 0 to 3); the third poll builds the trip (state 4). */
private fun StandInCore.createPoll(me: String, taskId: Long): NativeResult {
    var task = CreationTask()
    store.update("trips", TripArea::class.java) { area ->
        task = area.tasks[taskId.toString()]?.takeIf { it.userId == me }
            ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "TASK_NOT_FOUND")
        if (task.cancelled) throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "TASK_CANCELLED")
        task.polls++
        if (task.polls >= 3 && task.canvasId == null) task.canvasId = plan(area, task)
    }
    return result(39) { tripCreation = creation(task) }
}

private fun creation(task: CreationTask) = XpTripCreation(
    taskId = task.taskId,
    state = if (task.canvasId != null) 4 else if (task.polls == 0) 1 else 2,
    canvasId = task.canvasId,
    stage = minOf(task.polls, 3),
    linked = task.canvasId != null && task.roadCanvasId != null,
    planningStep = minOf(task.polls, 3),
)

/** Builds the trip the request asks for: its day count, its first word as the city, the other words as places. */
private fun StandInCore.plan(area: TripArea, task: CreationTask): String {
    val words = task.message.split(WORD_SPLIT).filter { it.isNotBlank() && it.lowercase() !in FILLER }
    val asked = DAY_COUNT.find(task.message)?.groupValues?.get(1)?.toInt()
    val road = task.roadCanvasId?.let { area.trips[it] }
    val roadStop = road?.canvas?.days?.flatMap { it.stops }?.firstOrNull { it.occurrenceId == task.occurrenceId }
    val dayCount = (task.dayCount.takeIf { it > 0 } ?: asked ?: 1).coerceIn(1, 30)
    val plain = words.filter { w -> w.none { it.isDigit() } }
    val city = roadStop?.city ?: plain.firstOrNull() ?: road?.canvas?.title ?: task.message
    val places = plain.drop(if (roadStop?.city == null) 1 else 0).ifEmpty { listOf(city) }
    val id = "t" + area.nextTrip++
    val canvas = XpCanvas().apply {
        canvasId = id
        title = task.message.ifBlank { city }.take(40)
        startDate = Regex("\\d{4}-\\d{2}-\\d{2}").find(task.message)?.value
        days = (0 until dayCount).map { d ->
            XpCanvasDay().apply {
                this.city = city
                items = places.filterIndexed { i, _ -> i % dayCount == d || (places.size < dayCount && i == d % places.size) }
                    .mapIndexed { k, place -> item(id, d, k, place, city) }
            }
        }
        selectedDayIndex = 0
        if (task.message.contains(ROAD_WORD)) roadBook(this)
    }
    renumber(canvas)
    area.trips[id] = Trip().apply {
        this.canvas = canvas
        ownerId = task.userId
        roles[task.userId] = MemberRole.OWNER.code
        updatedAtMs = now()
    }
    if (road != null && roadStop != null) {
        area.links.add(0, link(road.canvas, roadStop.occurrenceId, canvas))
    }
    return id
}

private fun item(canvasId: String, day: Int, k: Int, place: String, city: String) = XpTripItem().apply {
    routeItemId = "$canvasId-${day + 1}-${k + 1}"
    name = place
    this.city = city
    startMinutes = 9 * 60L + k * 150
    durationMinutes = 120
    endMinutes = startMinutes!! + 120
    mapPoint = geo(place, city)
    routePoint = mapPoint
    nextMode = 1
}

/** Turns each day's items into road-book stops with a driven segment between each two; the first segment is the current one. */
private fun roadBook(c: XpCanvas) {
    c.contentKind = ContentKind.ROAD_TRIP_ROUTE.code
    c.days.forEachIndexed { d, day ->
        day.stops = day.items.mapIndexed { k, item ->
            XpRbStop().apply {
                name = item.name; city = item.city; occurrenceId = "${item.routeItemId}-o"
                // Each stop is a place of its own (not a point on the road), one a trip can be planned for.
                isAdministrative = true
                mapPoint = item.mapPoint; routePoint = item.routePoint; durationMinutes = item.durationMinutes
            }
        }
        day.segments = (1 until day.stops.size).map { k ->
            val a = day.stops[k - 1].mapPoint
            val b = day.stops[k].mapPoint
            XpRbSegment().apply {
                segmentKey = "${c.canvasId}-${d + 1}-s$k"; fromStop = k - 1; toStop = k; current = k == 1
                distanceKm = Math.round(Math.hypot(a.lat - b.lat, a.lng - b.lng) * 111.0).toDouble()
                durationMinutes = distanceKm!!.toLong() // driven at 60 km/h
            }
        }
        day.currentSegmentKey = day.segments.firstOrNull { it.current }?.segmentKey
        // The day's drive is its segments' sum.
        if (day.segments.isNotEmpty()) {
            day.distanceKm = day.segments.sumOf { it.distanceKm!! }
            day.durationMinutes = day.segments.sumOf { it.durationMinutes!! }
        }
        // Each day but the last ends for the night at its last stop.
        if (d < c.days.lastIndex) day.overnightStop = day.stops.lastIndex
    }
}

/** A stable point for a place name, so the same place always lands on the same spot. */
internal fun geo(name: String?, city: String?) = XpGeo().apply {
    val h = StandInCore.digest("$city/$name")
    has = true
    lat = 22.0 + h.substring(0, 6).toInt(16) % 1800 / 100.0
    lng = 100.0 + h.substring(6, 12).toInt(16) % 2200 / 100.0
}

// ---- places, routes, posters --------------------------------------------------------------------

private fun StandInCore.poiSearch(a: Args): NativeResult {
    // The app sends the trip, the words typed and the day searched on (-1: none): a day's city narrows the places.
    val canvasId = a.req(0, "CANVAS")
    val query = a.req(1, "QUERY").trim()
    val limit = 20
    var search = XpPoiSearch()
    store.update("trips", TripArea::class.java) { area ->
        val city = area.trips[canvasId]?.canvas?.days?.getOrNull(a.i(0))?.city?.trim().orEmpty()
        val searchKey = "s" + StandInCore.digest("$canvasId|$query|$city").take(12)
        val known = area.trips.values.flatMap { t -> t.canvas.days.flatMap { it.items } }
            .filter { it.name?.contains(query, ignoreCase = true) == true && (city.isEmpty() || it.city == city) }
            .distinctBy { it.name to it.city }
            .map { XpPoiSearchItem().apply { name = it.name; this.city = it.city; address = it.address; subType = it.subType; mapPoint = it.mapPoint } }
        val asTyped = XpPoiSearchItem().apply { name = query; this.city = city.ifEmpty { null }; address = city + query; mapPoint = geo(query, city) }
        search = XpPoiSearch().apply {
            searchId = searchKey
            this.city = city
            items = (known + listOfNotNull(asTyped.takeIf { known.none { k -> k.name == query } })).take(limit)
        }
        area.searches[searchKey] = search
    }
    return result(7) { poiSearch = search }
}

/** The map app's own route link, built from the points given (no server is asked). */
private fun route(a: Args): XpMapRequest {
    val hasOrigin = a.i(2) == 1
    val (oLat, oLng, dLat, dLng) = listOf(a.d(0), a.d(1), a.d(2), a.d(3))
    val origin = enc(a.s(0) ?: "")
    val dest = enc(a.req(1, "DESTINATION"))
    val walk = a.i(1) == 4
    return XpMapRequest().apply {
        when (a.i(0)) {
            1 -> {
                probe = "amapuri://"
                url = "amapuri://route/plan/?" + (if (hasOrigin) "slat=$oLat&slon=$oLng&sname=$origin&" else "") +
                    "dlat=$dLat&dlon=$dLng&dname=$dest&dev=0&t=${if (walk) 2 else 0}"
            }
            2 -> {
                probe = "baidumap://"
                url = "baidumap://map/direction?" + (if (hasOrigin) "origin=latlng:$oLat,$oLng|name:$origin&" else "") +
                    "destination=latlng:$dLat,$dLng|name:$dest&coord_type=gcj02&mode=${if (walk) "walking" else "driving"}"
            }
            3 -> {
                probe = "qqmap://"
                url = "qqmap://map/routeplan?type=${if (walk) "walk" else "drive"}&" +
                    (if (hasOrigin) "from=$origin&fromcoord=$oLat,$oLng&" else "") + "to=$dest&tocoord=$dLat,$dLng&referer=${enc(a.s(2) ?: "")}"
            }
            4 -> {
                probe = "google.navigation:"
                url = "google.navigation:q=$dLat,$dLng&mode=${if (walk) "w" else "d"}"
            }
            else -> throw Fail(CoreErrorCategory.VALIDATION, "MAP_PROVIDER_UNKNOWN")
        }
    }
}

private fun enc(text: String) = URLEncoder.encode(text, "UTF-8")

private fun StandInCore.poster(me: String, id: String): XpPoster {
    val trip = member(store.read("trips", TripArea::class.java), id, me)
    val c = trip.canvas
    val items = c.days.flatMap { it.items }
    return XpPoster().apply {
        title = c.title
        subtitle = c.days.mapNotNull { it.city }.distinct().joinToString(" · ")
        contentKind = c.contentKind
        qrUrl = trip.shareToken?.let { "$shareOrigin/s/$it" }
        stats = listOf(
            XpPosterStat().apply { key = "days"; label = "天数"; value = c.days.size.toString() },
            XpPosterStat().apply { key = "stops"; label = "地点"; value = items.size.toString() },
            XpPosterStat().apply { key = "cities"; label = "城市"; value = c.days.mapNotNull { it.city }.distinct().size.toString() },
        )
        days = c.days.map { d ->
            XpPosterDay().apply {
                index = d.index
                date = d.date
                title = d.title ?: "D${d.index + 1}"
                cityPill = d.city
                summary = d.items.joinToString(" → ") { it.name.orEmpty() }
                this.items = d.items.map {
                    XpPosterItem().apply {
                        time = it.startMinutes?.let { m -> "%02d:%02d".format(m / 60, m % 60) }
                        name = it.name
                        subType = it.subType
                        transitMode = it.nextMode
                        poiId = it.routeItemId
                        durationLabel = it.durationMinutes?.let { m -> "${m / 60}h${if (m % 60 > 0) "${m % 60}m" else ""}" }
                    }
                }
            }
        }
        if (c.contentKind == ContentKind.ROAD_TRIP_ROUTE.code) jalvenorDays = c.days
    }
}

// ---- shares and links ---------------------------------------------------------------------------

internal fun StandInCore.share(me: String, id: String): XpShare {
    var token = ""
    store.update("trips", TripArea::class.java) { area ->
        val trip = member(area, id, me)
        token = trip.shareToken ?: shareToken("$id/${now()}")
        trip.shareToken = token
    }
    return XpShare().apply { this.token = token; url = "$shareOrigin/s/$token" }
}

internal fun shareToken(seed: String) = java.util.Base64.getUrlEncoder().withoutPadding()
    .encodeToString(StandInCore.digest(seed).toByteArray()).take(22)

private fun StandInCore.sharedCopy(me: String, token: String): NativeResult {
    online()
    var copy = XpSharedCopy()
    store.update("trips", TripArea::class.java) { area ->
        val source = area.trips.values.firstOrNull { it.shareToken == token }
            ?: area.placeShares[token]?.let { area.trips[it] }
            ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "SHARE_NOT_FOUND")
        copy = if (me in source.roles) {
            XpSharedCopy().apply { canvasId = source.canvas.canvasId; alreadyOwned = true }
        } else {
            XpSharedCopy().apply { canvasId = copyTrip(area, source.canvas, me) }
        }
    }
    return result(9) { sharedCopy = copy }
}

internal fun StandInCore.copyTrip(area: TripArea, source: XpCanvas, owner: String): String {
    val id = "t" + area.nextTrip++
    val canvas = store.gsonCopy(source, XpCanvas::class.java).apply {
        canvasId = id
        days.forEach { d -> d.items.forEachIndexed { k, it -> it.routeItemId = "$id-${d.index + 1}-${k + 1}"; it.memoEditorInitial = null; it.hasUserMemo = false } }
    }
    area.trips[id] = Trip().apply { this.canvas = canvas; ownerId = owner; roles[owner] = MemberRole.OWNER.code; updatedAtMs = now() }
    return id
}

internal fun parseLink(url: String): XpLink {
    val uri = runCatching { URI(url.trim()) }.getOrNull() ?: throw Fail(CoreErrorCategory.PARSE, "LINK_INVALID")
    val path = uri.rawPath.orEmpty().trimEnd('/')
    val parts = path.split('/').filter { it.isNotEmpty() }
    return XpLink().apply {
        when {
            parts.size >= 2 && parts[parts.size - 2] == "s" -> { kind = 1; token = parts.last() }
            // The share's web view, /api/share/<token>/view, opens the same shared trip.
            parts.size >= 4 && parts.takeLast(4).let { it[0] == "api" && it[1] == "share" && it[3] == "view" } -> { kind = 1; token = parts[parts.size - 2] }
            parts.size >= 2 && parts[parts.size - 2] in setOf("i", "invite") -> { kind = 2; token = parts.last() }
            path == "/bind-email" -> {
                kind = 3
                token = uri.rawQuery?.split('&')?.firstOrNull { it.startsWith("token=") }?.removePrefix("token=")
            }
        }
    }
}

private fun StandInCore.placeShare(kind: Int, me: String, a: Args): NativeResult {
    val id = a.req(0, "CANVAS")
    val refKind = a.req(1, "KIND")
    val area = store.read("trips", TripArea::class.java)
    val trip = member(area, id, me)
    val parking = if (refKind == "ACTUAL_PARKING") store.read("parking", ParkingArea::class.java).scopes[id]?.point else null
    val items = trip.canvas.days.flatMap { it.items }
    val stops = trip.canvas.days.flatMap { it.stops }
    val name = when {
        parking != null -> parking.note ?: "%.5f,%.5f".format(parking.latitude, parking.longitude)
        a.s(3) != null -> items.firstOrNull { it.routeItemId == a.s(3) }?.name
        else -> stops.firstOrNull { it.occurrenceId == a.s(2) }?.name
    } ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "PLACE_NOT_FOUND")
    if (kind == 97) {
        return result(3) {
            placeSharePreview = XpPlaceSharePreview().apply {
                this.name = name
                nickname = currentSession().nickname
                address = items.firstOrNull { it.name == name }?.address
                sourceVersion = (a.ol(0) ?: a.raw.longs.firstOrNull())?.toString() ?: trip.updatedAtMs.toString()
                this.kind = refKind
            }
        }
    }
    online()
    // The link is made for the version the sheet showed (its preview's sourceVersion); a place changed since conflicts.
    if (a.s(4) != ((a.ol(0) ?: a.raw.longs.firstOrNull())?.toString() ?: trip.updatedAtMs.toString())) throw Fail(CoreErrorCategory.CONFLICT, "PLACE_CHANGED")
    val token = shareToken("$id/$refKind/$name/${now()}")
    store.update("trips", TripArea::class.java) { it.placeShares[token] = id }
    return result(8) { share = XpShare().apply { this.token = token; url = "$shareOrigin/s/$token" } }
}

// ---- road book ----------------------------------------------------------------------------------

private fun StandInCore.roadProgress(kind: Int, me: String, a: Args): NativeResult {
    online()
    val road = a.req(0, "CANVAS")
    val occurrence = a.req(1, "OCCURRENCE")
    store.update("trips", TripArea::class.java) { area ->
        val trip = member(area, road, me)
        val day = trip.canvas.days.firstOrNull { d -> d.stops.any { it.occurrenceId == occurrence } }
            ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "STOP_NOT_FOUND")
        val at = day.stops.indexOfFirst { it.occurrenceId == occurrence }
        when (kind) {
            18 -> day.segments.forEach { it.current = it.fromStop == at }
            // Arriving at a stop completes the way there and makes the way on from it the current one;
            // undoing an arrival reopens the way there as the current one.
            19 -> day.segments.forEach { if (it.toStop == at) it.completed = true; it.current = it.fromStop == at }
            else -> day.segments.forEach { if (it.toStop == at) it.completed = false; it.current = it.toStop == at }
        }
        day.currentSegmentKey = day.segments.firstOrNull { it.current }?.segmentKey
        day.completedCount = day.segments.count { it.completed }
        trip.revise(now())
    }
    return canvasResult(road, me, cached = false)
}

private fun StandInCore.roadMap(me: String, a: Args): NativeResult {
    val trip = member(store.read("trips", TripArea::class.java), a.req(0, "CANVAS"), me)
    val day = trip.canvas.days.firstOrNull { it.dayId == a.s(1) } ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "DAY_NOT_FOUND")
    val segment = day.segments.firstOrNull { it.segmentKey == a.s(2) } ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "SEGMENT_NOT_FOUND")
    return result(35) {
        jalvenorMap = XpJalvenorMap().apply {
            dayId = day.dayId
            segmentKey = segment.segmentKey
            points = line(day.stops[segment.fromStop].mapPoint, day.stops[segment.toStop].mapPoint)
        }
    }
}

private fun StandInCore.overview(me: String, a: Args): NativeResult {
    val trip = member(store.read("trips", TripArea::class.java), a.req(0, "CANVAS"), me)
    val days = if (a.i(0) == 2) trip.canvas.days.filter { it.dayId == a.s(1) } else trip.canvas.days
    return result(36) {
        jalvenorOverviewMap = XpJalvenorOverviewMap().apply {
            canvasId = trip.canvas.canvasId
            scope = a.i(0)
            dayId = a.s(1)
            // Ordinals run from 1 over every stop the map holds, in day order. Flags: 1 the map's first
            // stop, 2 its last, 8 a day's overnight stop.
            val all = days.flatMap { d -> d.stops.mapIndexed { k, s -> Triple(d, k, s) } }
            stops = all.mapIndexed { i, (d, k, s) ->
                XpJalvenorOverviewStop().apply {
                    dayId = d.dayId; dayIndex = d.index; occurrenceId = s.occurrenceId; name = s.name; ordinal = i + 1; mapPoint = s.mapPoint
                    flags = (if (i == 0) 1 else 0) or (if (i == all.lastIndex) 2 else 0) or (if (k == d.overnightStop) 8 else 0)
                }
            }
            paths = days.flatMap { d ->
                d.segments.map { seg ->
                    XpJalvenorOverviewPath().apply {
                        segmentKey = seg.segmentKey
                        dayId = d.dayId
                        fromOccurrenceId = d.stops[seg.fromStop].occurrenceId
                        toOccurrenceId = d.stops[seg.toStop].occurrenceId
                        points = line(d.stops[seg.fromStop].mapPoint, d.stops[seg.toStop].mapPoint)
                    }
                }
            }
            missingGeometryCount = days.sumOf { d -> d.stops.count { !it.mapPoint.has } }
        }
    }
}

private fun line(from: XpGeo, to: XpGeo) = (0..8).map { i ->
    XpMapPoint().apply { lat = from.lat + (to.lat - from.lat) * i / 8; lng = from.lng + (to.lng - from.lng) * i / 8 }
}

private fun StandInCore.links(road: String, first: XpJalvenorTripLink?) = XpJalvenorTripLinks().apply {
    canvasId = road
    val all = store.read("trips", TripArea::class.java).links.filter { it.roadCanvasId == road }
    items = listOfNotNull(first) + all.filter { first == null || it.occurrenceId != first.occurrenceId || it.tripCanvasId != first.tripCanvasId }
}

private fun StandInCore.tripLink(me: String, a: Args): NativeResult {
    val road = a.req(0, "CANVAS")
    val occurrence = a.req(1, "OCCURRENCE")
    val tripId = a.req(2, "TRIP")
    var made = XpJalvenorTripLink()
    store.update("trips", TripArea::class.java) { area ->
        val roadTrip = member(area, road, me)
        val trip = member(area, tripId, me)
        if (roadTrip.canvas.days.none { d -> d.stops.any { it.occurrenceId == occurrence } }) {
            throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "STOP_NOT_FOUND")
        }
        made = link(roadTrip.canvas, occurrence, trip.canvas)
        area.links.removeIf { it.roadCanvasId == road && it.occurrenceId == occurrence && it.tripCanvasId == tripId }
        area.links.add(0, made)
    }
    return result(38) { jalvenorTripLinks = links(road, made) }
}

private fun link(road: XpCanvas, occurrence: String?, trip: XpCanvas) = XpJalvenorTripLink().apply {
    val day = road.days.firstOrNull { d -> d.stops.any { it.occurrenceId == occurrence } }
    roadCanvasId = road.canvasId
    roadTitle = road.title
    occurrenceId = occurrence
    dayId = day?.dayId
    placeName = day?.stops?.firstOrNull { it.occurrenceId == occurrence }?.name
    tripCanvasId = trip.canvasId
    tripTitle = trip.title
}
