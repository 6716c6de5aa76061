/*
 * Shows a modal bottom sheet that lists booking targets and then the reminders, all read from the
 * view model's state values so the list recomposes as they change. When the sheet first composes,
 * a LaunchedEffect starts the initial target load. A failed load shows a retry button, and each
 * target row shows its loaded item, a per-target retry, or a progress bar, depending on its
 * status. Each reminder has a cancel button that runs CancelReminderTask. A loaded reservation
 * item is handed the remembered dispatcher and a target launcher for its own actions.
 */
package app.ui.zalvera

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.bridge.ActionDispatcher
import app.ledger.ui2.saleStartText
import app.reminder.CancelButton
import app.reminder.CancelReminderTask
import app.reminder.InitialTargetsLoad
import app.reminder.LoadTargetsLauncher
import app.reminder.ReminderViewModel
import app.reminder.ReservationItemLambda
import app.reminder.ReservationLoadState
import app.reminder.ReservationQueryTask
import app.reminder.RetryIconButton
import app.reminder.RetryTextButton
import kotlinx.coroutines.launch

/**
 * The trip's booking targets with their reservation (sale start, "开售提醒") and the reminders set
 * for the trip, each with "取消提醒". The targets load as the sheet opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReminderSheet(viewModel: ReminderViewModel, onDismiss: () -> Unit) {
    // Retry and cancel clicks launch their coroutines in this scope, so those coroutines are
    // cancelled when the sheet leaves the composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on the context, so the dispatcher is rebuilt only when the context changes; it is
    // given the application context rather than the activity.
    val dispatcher = remember(context) { ActionDispatcher(context.applicationContext, 15) }
    // Runs once per view model while the sheet is composed; a different view model restarts the
    // load, and leaving the composition cancels it.
    LaunchedEffect(viewModel) { InitialTargetsLoad(viewModel)(this) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        LazyColumn(Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag("reminder.sheet"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { Text(stringResource(R.string.reminder_open), style = MaterialTheme.typography.titleMedium) }
            viewModel.message.value?.let { message -> item { Text(message, Modifier.testTag("reminder.message"), color = MaterialTheme.colorScheme.primary) } }
            if (viewModel.isLoading.value) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            if (viewModel.loadFailed.value) {
                item {
                    TextButton(onClick = LoadTargetsLauncher(scope, viewModel, 0), modifier = Modifier.testTag("reminder.retry"), content = RetryIconButton)
                }
            }
            // Keys are prefixed because both lists share one LazyColumn, whose item keys must be
            // unique; without the prefix, a target key equal to a reminder id would clash.
            items(viewModel.targetItems.value, key = { "target." + it.key }) { state ->
                Column(Modifier.fillMaxWidth().testTag("reminder.target." + state.key)) {
                    Text(state.target.poiName.orEmpty(), style = MaterialTheme.typography.titleSmall)
                    val loaded = state.loadedItem
                    // A DONE target whose loaded item is still null falls through to the progress
                    // bar, as does any status other than DONE or FAILED.
                    when {
                        state.status == ReservationLoadState.DONE && loaded != null ->
                            ReservationItemLambda(loaded, dispatcher, LoadTargetsLauncher(scope, viewModel, 1))()
                        // Retries only this target, passing its own state to ReservationQueryTask.
                        state.status == ReservationLoadState.FAILED ->
                            TextButton(onClick = { scope.launch { ReservationQueryTask(viewModel, state)(this) } }, content = RetryTextButton)
                        else -> LinearProgressIndicator(Modifier.fillMaxWidth())
                    }
                }
            }
            item { Text(stringResource(R.string.reminder_mine), Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleSmall) }
            items(viewModel.reminders.value, key = { "reminder." + it.id }) { reminder ->
                Row(Modifier.fillMaxWidth().testTag("reminder.item." + reminder.id)) {
                    Column(Modifier.weight(1f)) {
                        Text(reminder.poiName.orEmpty())
                        // The sale-start line appears only when the reminder has a bookableFromMs
                        // time.
                        reminder.bookableFromMs?.let { Text(stringResource(R.string.reminder_sale_start, saleStartText(it)), style = MaterialTheme.typography.bodySmall) }
                    }
                    TextButton(
                        onClick = { scope.launch { CancelReminderTask(viewModel, reminder)(this) } },
                        modifier = Modifier.testTag("reminder.cancel." + reminder.id),
                        content = CancelButton,
                    )
                }
            }
        }
    }
}
