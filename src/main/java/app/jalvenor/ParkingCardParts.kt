package app.jalvenor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.jalvenor.ui.CompactButton
import app.jalvenor.ui.isAccessLost
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpParkingPoint
import com.ixtanor.core.shared.XpParkingState
import com.ixtanor.core.shared.XpPlaceSharePreview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/*
 * The parking card's smaller parts that ParkingCardContent and ParkingSection name: the saved
 * spot's menu, the settings shortcut, the conflict's resolve actions and the place share sheet.
 */

/** The saved spot's menu: update it from a new fix, edit its note, or clear it; each asks first. */
@Composable
fun MenuContent(
    open: MutableState<Boolean>,
    confirmAction: MutableState<ActionType?>,
    point: XpParkingPoint,
    note: MutableState<String>,
) {
    DropdownMenuItem(
        text = { Text(stringResource(R.string.parking_update)) },
        onClick = { open.value = false; confirmAction.value = ActionType.UPDATE },
        modifier = Modifier.testTag("rb.parking.menu.update"),
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.trip_memo_label)) },
        onClick = { open.value = false; note.value = point.note.orEmpty(); confirmAction.value = ActionType.NOTE },
        modifier = Modifier.testTag("rb.parking.menu.note"),
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.parking_clear)) },
        onClick = { open.value = false; confirmAction.value = ActionType.CLEAR },
        modifier = Modifier.testTag("rb.parking.menu.clear"),
    )
}

/** Kind 0 opens this app's page in the system settings, where location can be allowed. */
class ContextAction(private val context: Context, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 0) {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}

/**
 * A conflicting spot's two answers: keep the spot saved here (resolve, not returned), or the car was
 * collected (resolve as returned; a conflict already clear only asks to clear the synced spot).
 */
@Composable
fun ParkingActionsContent(
    busy: Boolean,
    client: CoreClientApi,
    canvasId: String,
    scope: CoroutineScope,
    refreshingState: MutableState<Boolean>,
    messageState: MutableState<Int?>,
    parkingState: MutableState<XpParkingState?>,
    jobState: MutableState<Job?>,
    permissionPendingState: MutableState<Boolean>,
    confirmActionState: MutableState<ActionType?>,
    expandedState: MutableState<Boolean>,
    navTargetState: MutableState<NavPoint?>,
    shareTargetState: MutableState<PlaceShareReference?>,
) {
    CompactButton(
        onClick = ParkingActionLambda(
            client, canvasId, scope, refreshingState, messageState, parkingState, jobState, permissionPendingState,
            confirmActionState, expandedState, navTargetState, shareTargetState,
        ),
        modifier = Modifier.testTag("rb.parking.keep"),
        enabled = !busy,
    ) {
        Text(stringResource(R.string.parking_update))
    }
    CompactButton(
        onClick = ParkingActionLambda(
            parkingState, confirmActionState, client, canvasId, scope, refreshingState, messageState, jobState,
            permissionPendingState, expandedState, navTargetState, shareTargetState,
        ),
        modifier = Modifier.testTag("rb.parking.returned"),
        enabled = !busy,
    ) {
        // The label follows the conflict the way its action does (ButtonLabelLambda kind 0): a
        // conflict already clear only clears the synced spot; none read yet, or one not clear,
        // resolves it as the car collected.
        val parking = parkingState.value
        Text(
            stringResource(
                if (parking != null && parking.conflictIsClear) R.string.parking_conflict_state_clear
                else R.string.parking_action_mark_conflict
            )
        )
    }
}

/**
 * The place share sheet of a parking spot: [loader] reads the spot again for a reference the core can
 * share (none, or a lost spot, closes the sheet through [onReset]); the preview names the place, and
 * confirming makes the share link and hands it to the system share sheet.
 */
@Composable
fun PlaceShareSheet(
    client: CoreClientApi,
    canvasId: String,
    reference: PlaceShareReference,
    onDismiss: () -> Unit,
    loader: suspend () -> PlaceShareReference?,
    onReset: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val preview = remember(reference) { mutableStateOf<XpPlaceSharePreview?>(null) }
    val current = remember(reference) { mutableStateOf<PlaceShareReference?>(null) }
    val message = remember(reference) { mutableStateOf<Int?>(null) }
    val sharing = remember(reference) { mutableStateOf(false) }
    LaunchedEffect(reference) {
        try {
            val fresh = loader()
            if (fresh == null) {
                onReset()
            } else {
                current.value = fresh
                preview.value = client.placeSharePreview(canvasId, fresh)
            }
        } catch (error: CoreException) {
            if (isAccessLost(error)) onReset() else message.value = R.string.jalvenor_copy_failed
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.jalvenor_action_share)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                val loaded = preview.value
                if (loaded == null && message.value == null) CircularProgressIndicator()
                if (loaded != null) {
                    Text(loaded.name.orEmpty(), Modifier.testTag("place.share.name"), style = MaterialTheme.typography.titleMedium)
                    loaded.address?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
                message.value?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            val loaded = preview.value
            val ref = current.value
            TextButton(
                onClick = {
                    if (loaded != null && ref != null) {
                        sharing.value = true
                        scope.launch {
                            try {
                                val share = client.placeShareCreate(canvasId, ref, loaded.sourceVersion.orEmpty())
                                CanvasItemSaver(context).save(share.url!!, loaded.name ?: canvasId, null)
                                onDismiss()
                            } catch (error: CoreException) {
                                message.value = R.string.jalvenor_copy_failed
                            } finally {
                                sharing.value = false
                            }
                        }
                    }
                },
                modifier = Modifier.testTag("place.share.confirm"),
                enabled = loaded != null && !sharing.value,
            ) { Text(stringResource(R.string.jalvenor_action_share)) }
        },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.parking_close)) } },
    )
}
