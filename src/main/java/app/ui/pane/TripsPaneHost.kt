package app.ui.pane

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import app.canvas.TripsEvent

/** Hosts the trips scaffold; while the trip list has a pane open, back closes that pane first. */
@Composable
fun TripsPaneHost(pane: TripsEvent?, onClose: () -> Unit, content: @Composable () -> Unit) {
    content()
    BackHandler(enabled = pane != null, onBack = onClose)
}
