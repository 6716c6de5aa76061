/*
 * Holds a title, TripCreateViewModel, actions and style; when invoke() runs in composition, it
 * emits TranscriptMessage with exactly those four values.
 */
package app.canvas

import N.x0_2
import androidx.compose.runtime.Composable
import app.trip.ui2.ReceiverAction

internal class ActionButtonLambda(
    private val title: String,
    private val state: TripCreateViewModel,
    private val actions: x0_2,
    private val style: ReceiverAction,
) {
    @Composable
    fun invoke() {
        TranscriptMessage(
            title = title,
            state = state,
            actions = actions,
            style = style,
        )
    }
}
