/*
 * Fills a LazyList for one day of a canvas by running as a LazyListScope lambda. Each section
 * becomes a keyed item whose content is composed later, when it scrolls into view. Callbacks and
 * states passed in are forwarded to the row composables. A few MutableStates are written back with
 * measured bounds and heights, so the surrounding screen can anchor transitions and size the
 * list's bottom room. The day's sections are chosen by its staying, draft and segment data, in
 * that order of precedence.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import app.jalvenor.ui.ParkingSection
import app.zalvera.PreviewState
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbStop

/**
 * Builds the jalvenor day list in a fixed order: date header, canvas header, parking banner, the
 * day's rows, then the lodging card. Each part is added only when its data is present.
 */
class JalvenorDayListContent(
    private val showDateHeader: Boolean,
    private val tripKey: String?,
    private val headerKey: String,
    private val showParking: Boolean,
    private val parkingPlace: String?,
    private val day: XpCanvasDay?,
    private val headerContent: @Composable () -> Unit,
    private val editActions: PreviewState?,
    private val stateHolder: MutableState<Rect?>,
    private val listener: PreviewMode,
    private val dayEditor: CanvasDetailViewModel,
    private val dayCanvasId: String,
    private val listState: LazyListState,
    private val editorTag: String,
    private val segmentKey: String?,
    private val segmentState: MutableState<Boolean>,
    private val lodgingName: String?,
    private val readOnly: Boolean,
    private val dayDrawer: (XpRbStop) -> String,
    private val mapState: (XpRbStop) -> Unit,
    private val stopState: (XpRbStop) -> String?,
    private val selectedState: MutableState<Boolean>,
    private val detailsState: (XpRbStop) -> Unit,
    private val timeline: String?,
    private val sharedSlotCallback: ((PlaceShareReference?) -> Unit)?,
    private val visibleState: MutableIntState,
    private val editable: Boolean,
    private val editState: MutableState<Pair<NavPoint?, NavPoint>?>,
    private val deleteState: MutableState<Rect?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        val jalvenorList = p1
        if (this.showDateHeader) {
            jalvenorList.item(key = "jalvenor-date") {
                headerContent.invoke()
            }
        }
        val dayId = this.dayCanvasId
        val editor = this.dayEditor
        val t = this.tripKey
        if (t != null) {
            val tripId = t
            // The header item is keyed by headerKey and is added whenever tripKey is set, yet it
            // composes nothing when the day is null or has no article introduction.
            jalvenorList.item(key = this.headerKey) {
                val cloudMap = listener
                val saver = editActions
                val state = stateHolder
                // The introduction's bounds are its anchor for the article transition (saver).
                val introduction = day?.articleIntroduction
                if (introduction != null) {
                    // Bounds are written to stateHolder only when editActions is non-null, and
                    // again on every relayout, so the stored Rect follows the latest position.
                    Box(Modifier.onGloballyPositioned { if (saver != null) state.value = it.boundsInWindow() }) {
                        ArticleIntroductionLambda(introduction, cloudMap, { mode -> editor.setIntroductionMode(dayId, mode) })()
                    }
                }
            }
        }
        if (this.showParking) {
            val place = this.parkingPlace
            // Parking needs both the flag and a place, and the banner's interaction value is
            // copied into segmentState.
            if (place != null) {
                val p = place
                jalvenorList.item(key = "parking-location") {
                    ParkingSection(editor.client, p, onInteraction = { segmentState.value = it })
                }
            }
        }
        val d = this.day
        if (d != null) {
            val capturedDay = d
            val topAnchor = this.dayDrawer
            val map = this.mapState
            val mapMarks = this.stopState
            val isEdit = this.readOnly
            val selectedName = this.selectedState
            val detailState = this.detailsState
            val draftSaver = this.timeline
            val row = this.sharedSlotCallback
            // A staying day wins over every other layout and shows as one item keyed by the day
            // id. Otherwise, a day with no segments but with a draft flag or some stops shows as
            // one draft item.
            if (capturedDay.rbStaying) {
                jalvenorList.item(key = "stay-${capturedDay.dayId}") {
                    JalvenorStops.renderStayList(capturedDay, true, topAnchor, map, mapMarks, {}, editor, detailState, draftSaver, row)
                }
            } else if (capturedDay.segments.isEmpty() && (capturedDay.rbDraft || capturedDay.stops.isNotEmpty())) {
                jalvenorList.item(key = "draft-${capturedDay.dayId}") {
                    JalvenorStops.renderStopList(capturedDay, true, topAnchor, map, mapMarks, {}, editor, detailState, draftSaver, row)
                }
            } else {
                val seg = capturedDay.segments
                val map2 = this.visibleState
                // Keys are the timeline keys (prefix plus the segment's key, else its position), so
                // they must be unique within the day, because LazyList rejects duplicate keys. The
                // shared content type lets segment items reuse each other's compositions.
                jalvenorList.items(count = seg.size, key = { index -> editorTag + (seg[index].segmentKey?.takeIf { it.isNotEmpty() } ?: index) }, contentType = { "segment" }) { value ->
                    val i = value
                    val isEdit2 = seg[i]
                    val isLast = i == seg.lastIndex
                    // The last segment's height sets the list's bottom room, so it can scroll to the top.
                    val it = Modifier.onSizeChanged { size -> if (isLast) map2.intValue = size.height }
                    val capturedDay2 = capturedDay
                    // Only the segment whose current flag is set, and only when editActions is
                    // non-null, writes its window bounds to deleteState.
                    Box(it.onGloballyPositioned { if (isEdit2.current && editActions != null) deleteState.value = it.boundsInWindow() }) {
                        JalvenorSegmentRow(capturedDay2, isEdit2, i, topAnchor, editable, editor, editState, map, stopState, detailsState, draftSaver, row)
                    }
                }
            }
            // The lodging card is added after whichever day branch ran, but only when a day exists
            // and a lodging name is set. Its key uses dayCanvasId, and each call adds at most one
            // lodging item.
            val r = this.lodgingName
            if (r != null) {
                val key = this.dayCanvasId
                val jalvenorDoc = key
                val jalvenorDay = r
                jalvenorList.item(key = "lodging:$jalvenorDoc") {
                    LodgingCard(capturedDay, jalvenorDay)
                }
            }
        }
    }
}
