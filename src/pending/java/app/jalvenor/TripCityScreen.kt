/*
 * Shows a check icon button. A click first has the view model confirm the trip city, handing it
 * the posts, the auth state, the ledger, reminder and collab view models, and the onCitySelect
 * callback. It then calls onDismiss.
 */
package app.jalvenor

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.collab.CollabViewModel
import app.expense.ui.LedgerViewModel
import app.reminder.ReminderViewModel

/** Icon button that confirms the trip city selection. */
@Composable
fun TripCityScreen(
    actions: JalvenorViewModel,
    posts: e0.i_2,
    authState: MutableState<Boolean>,
    cityService: LedgerViewModel,
    cityLookup: ReminderViewModel,
    collab: CollabViewModel,
    onCitySelect: (Destination) -> Unit,
    onDismiss: () -> Unit
) {
    // onDismiss runs as soon as confirmTripCity returns, whatever that call did with onCitySelect.
    IconButton(onClick = {
        actions.confirmTripCity(posts, authState, cityService, cityLookup, collab, onCitySelect)
        onDismiss()
    }) {
        Icon(Icons.Filled.Check, contentDescription = null)
    }
}
