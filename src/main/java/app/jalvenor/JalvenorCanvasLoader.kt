/*
 * Loads a canvas and applies it to the view model only while the load is still current, meaning no
 * newer edit sequence and the same day still selected. After applying it, the loader may mark the
 * day for tail validation and queue a scroll to the day's live segment. A CoreException shows its
 * message only if no newer load has started.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpRbSegment

suspend fun jalvenorCanvasLoader(
            load: suspend () -> XpCanvas, generation: Long, viewModel: CanvasDetailViewModel,
            targetDayId: String?, validateTail: Boolean, scrollToLiveSegment: Boolean,
            activeSegmentId: String?,
        ) {
            try {
                val canvas = load()
                // Drop results of a superseded load or of a day that is no longer shown.
                if (generation != viewModel.editSeq || viewModel.selectedDay()?.dayId != targetDayId) return
                viewModel.setCanvas(canvas)
                viewModel.showError(null)
                val loadedDay = viewModel.selectedDay()
                // The live segment is the first segment whose current flag is true; it is null
                // when there is no such segment or no selected day.
                val liveSegmentId = loadedDay?.segments?.firstOrNull(XpRbSegment::current)?.segmentKey
                if (validateTail && liveSegmentId != null) {
                    viewModel.validationState.value = loadedDay?.dayId
                }
                // A scroll is queued when validation was asked for, when the live segment differs
                // from the active one, or when the loaded day is not the target day. For example,
                // with validateTail false, on the same day, and liveSegmentId equal to
                // activeSegmentId, no request is queued.
                if (scrollToLiveSegment && liveSegmentId != null &&
                    (validateTail || liveSegmentId != activeSegmentId || loadedDay?.dayId != targetDayId)
                ) {
                    viewModel.reloadState.value =
                        JalvenorScrollRequest(generation, loadedDay?.dayId.orEmpty(), liveSegmentId)
                }
            } catch (error: CoreException) {
                if (generation == viewModel.editSeq) viewModel.showError(error.displayMessage)
            }
        }
