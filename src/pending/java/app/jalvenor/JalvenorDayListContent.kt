package app.jalvenor

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.zalvera.IntroTransition
import app.trip.ui.CanvasEditorContent
import app.trip.ui.ScreenLambda
import app.ui.MapViewLambda
import app.ui.callbacks.Action2
import app.ui.callbacks.SwitchLambda
import com.ixtanor.core.shared.XpCanvasDay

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
    private val headerContent: ComposableSlot,
    private val editActions: IntroTransition,
    private val stateHolder: MutableState<Any?>,
    private val listener: PreviewMode,
    private val dayEditor: JalvenorViewModel,
    private val dayCanvasId: String,
    private val listState: JalvenorState,
    private val editorTag: String,
    private val segmentKey: String,
    private val segmentState: MutableState<Any?>,
    private val lodgingName: String?,
    private val readOnly: Boolean,
    private val dayDrawer: MapViewLambda,
    private val mapState: CanvasEditorContent,
    private val stopState: SwitchLambda,
    private val selectedState: MutableState<Any?>,
    private val detailsState: ScreenLambda,
    private val timeline: TripStopAnchor,
    private val sharedSlotCallback: Function1<Any?, Unit>,
    private val visibleState: Action2,
    private val editable: Boolean,
    private val editState: MutableState<Any?>,
    private val deleteState: MutableState<Any?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        val jalvenorList = p1
        if (this.showDateHeader) {
            // The key is constant, so this list must add at most one date header.
            jalvenorList.item(key = "jalvenor-date") {
                headerContent.invoke()
            }
        }
        val dayId = this.dayCanvasId
        val editor = this.dayEditor
        val t = this.tripKey
        if (t != null) {
            val tripId = t
            // headerKey is used directly as the item key, so it must not clash with the other keys
            // added here.
            jalvenorList.item(key = this.headerKey) {
                val cloudMap = listener
                val saver = editActions
                val state = stateHolder
                val renderer = CanvasDayComposable(
                    saver = saver, state = state, tripId = tripId, listener = cloudMap, dayEditor = editor, dayId = dayId, listState = listState, viewportAriaLabel = editorTag
                )
                renderer.invoke()
            }
        }
        // The banner needs both the showParking flag and a non-null place.
        if (this.showParking) {
            val place = this.parkingPlace
            if (place != null) {
                val p = place
                jalvenorList.item(key = "parking-location") {
                    ParkingLocationBanner(
                        placeName = p, segmentId = segmentKey, dayEditor = editor, showEditLauncher = segmentState
                    )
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
            // Branch order matters. A staying day always gets a single stay row, even if it has
            // segments. The draft row needs no segments plus a draft flag or stops. Otherwise each
            // segment gets one item, which can mean zero items.
            if (capturedDay.rbStaying) {
                // The "stay-" and "draft-" prefixes keep these keys apart from each other and from
                // the segment ids.
                jalvenorList.item(key = "stay-${capturedDay.dayId}") {
                    // The row is read-only when the day is locked or the readOnly value is false.
                    val it = capturedDay.rbLocked || !isEdit
                    JalvenorStopRowContent(
                        captured = capturedDay, readOnly = it, topAnchor = topAnchor, map = map, mapMarks = mapMarks, selectedName = selectedName, editor = editor, detailState = detailState, draftSaver = draftSaver, row = row, prefix = "stay-"
                    )
                }
            } else if (capturedDay.segments.isEmpty() && (capturedDay.rbDraft || capturedDay.stops.isNotEmpty())) {
                jalvenorList.item(key = "draft-${capturedDay.dayId}") {
                    val it = capturedDay.rbLocked || !isEdit
                    JalvenorStopRowContent(
                        captured = capturedDay, readOnly = it, topAnchor = topAnchor, map = map, mapMarks = mapMarks, selectedName = selectedName, editor = editor, detailState = detailState, draftSaver = draftSaver, row = row, prefix = "draft-"
                    )
                }
            } else {
                val seg = capturedDay.segments
                val map2 = this.visibleState
                // Keys are segment ids, so they must be unique within the day, because LazyList
                // rejects duplicate keys. The shared content type lets segment items reuse each
                // other's compositions.
                jalvenorList.items(count = seg.size, key = { index -> seg[index].segmentId }, contentType = { "segment" }) { value ->
                    val i = value
                    val isEdit2 = seg[i]
                    // With 3 segments, only index 2 is marked last.
                    val isLast = i == seg.lastIndex
                    val it = map2.invoke(isEdit2.segmentId)
                    val capturedDay2 = capturedDay
                    JalvenorSegmentItem(
                        captured = capturedDay2, seg = isEdit2, isLast = isLast, isGenerating = it, sheetAnchor = timeline, topAnchor = topAnchor, readOnly = readOnly, editable = editable, map = map, mapMarks = stopState, selectedName = selectedState, editor = editor, detailState = detailsState, row = row, skipAutoGenerate = editState, editActions = editActions, deleteState = deleteState
                    )
                }
            }
            // The lodging card comes after the day's rows and needs both a day and a lodging name.
            // Its key is dayCanvasId prefixed with "lodging:".
            val r = this.lodgingName
            if (r != null) {
                val key = this.dayCanvasId
                val jalvenorDoc = key
                val jalvenorDay = r
                jalvenorList.item(key = "lodging:$jalvenorDoc") {
                    LodgingCard(
                        d = capturedDay, lodgingName = jalvenorDay, showEditLauncher = row, selectedName = selectedName
                    )
                }
            }
        }
    }
}
