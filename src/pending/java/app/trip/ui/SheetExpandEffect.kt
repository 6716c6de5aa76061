package app.trip.ui

import J.v4_2
import J.w4

/** Moves the sheet to PartiallyExpanded, or to Expanded when that anchor is missing. */
class SheetExpandEffect(
    val sheetState: v4_2,
) : suspend (I3.B_2) -> Unit {

    override suspend fun invoke(p1: I3.B_2) {
        val sheetState = this.sheetState
        val anchors = sheetState.b.d()
        val partiallyExpanded = w4.PartiallyExpanded

        // When the anchors lack PartiallyExpanded, the target becomes Expanded, so the call never
        // aims at a missing anchor.
        val newValue = if (!(anchors.a as Map<*, *>).containsKey(partiallyExpanded)) {
            w4.Expanded
        } else {
            partiallyExpanded
        }

        v4_2.a(sheetState, newValue)
    }
}
