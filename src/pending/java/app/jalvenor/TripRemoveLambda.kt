/*
 * Composable lambda that shows a trip removal confirmation prompt, with a TripActions built from
 * the view model, trip id state and day as its dismiss action. onSearch queues an edit tied to the
 * same day and trip.
 */
package app.jalvenor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpEdit
import app.trip.ui.ActionPrompt
import app.ui.TripActions
import kotlinx.coroutines.CoroutineStart

private class TripRemoveLambda(
    private val viewModel: JalvenorViewModel,
    private val tripIdState: MutableState<String>,
    private val day: XpCanvasDay?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ActionPrompt(
            onDismiss = TripActions(viewModel, tripIdState, day, 13),
            modifier = Modifier.testTag("trip.remove.confirm"),
            content = TripPinnedTitle,
        )
    }

    fun onSearch(searchId: String, index: Int) {
        viewModel.queueEdit(
            edit = XpEdit(9).also { edit ->
                edit.dayIndex = day?.index ?: -1
                edit.otherId = tripIdState.value
                edit.searchId = searchId
                edit.searchIndex = index
            },
            null,
            CoroutineStart.DEFAULT,
            null,
            null,
        )
    }
}
