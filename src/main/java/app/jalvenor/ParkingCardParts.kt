package app.jalvenor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.bridge.ConsentManager
import app.bridge.WechatDisclosure
import app.jalvenor.ui.CompactButton
import app.shell.LocalShellBridge
import app.ui.zalvera.ConsentPromptDialog
import com.ixtanor.core.shared.CoreClientApi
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
        Text(stringResource(R.string.parking_save))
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
 * The place share sheet (of a parking spot, or of a trip stop): [loader] reads the place again for a
 * reference the core can share (ParkingSyncCoroutine; none, or a lost spot, ends through [onReset]);
 * the sheet's body (ShareDialogContent, SharePlaceContent) previews it, and its confirm
 * (PlaceLoadAction) asks for the WeChat SDK terms first, then makes the share link and sends it to
 * WeChat (sharePlaceCoroutine).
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
    val consent = LocalShellBridge.current
    val scope = rememberCoroutineScope()
    val preview = remember(reference) { mutableStateOf<XpPlaceSharePreview?>(null) }
    val current = remember(reference) { mutableStateOf(reference) }
    val message = remember(reference) { mutableStateOf<Int?>(null) }
    val sharing = remember(reference) { mutableStateOf(false) }
    val disclosure = remember(reference) { mutableStateOf<WechatDisclosure?>(null) }
    LaunchedEffect(reference) {
        ParkingSyncCoroutine(loader, client, canvasId, preview, sharing, current, message, onReset)(this)
    }
    val height = LocalConfiguration.current.screenHeightDp.toFloat()
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        ShareDialogContent(
            height, onDismiss, sharing, preview, message, disclosure, consent, scope, client, canvasId, context,
            current, loader, onReset,
        )
    }
    // The SDK terms, asked for by the confirm; accepted, the share goes on.
    disclosure.value?.let { prompt ->
        ConsentPromptDialog(prompt, { disclosure.value = null }) {
            disclosure.value = null
            consent?.recordConsent(prompt.generation, prompt.userId, prompt.version)
            PlaceLoadAction(
                consent, message, disclosure, preview, sharing, current, scope, context, client, canvasId,
                onDismiss, onReset, loader,
            )()
        }
    }
}

/**
 * PlaceLoadAction's start of a share once the SDK terms are accepted: the link of the loaded preview
 * ([selectedPointId]) made and sent to WeChat by sharePlaceCoroutine, [selectedDayId] set while it runs;
 * [onInstalled] closes the sheet after, [onDismiss] resets it when the place is gone, and
 * [proposeReplacement] reads the place again after a conflict.
 */
fun launchPlaceShareInstall(
    consent: ConsentManager?,
    scope: CoroutineScope,
    selectedPointId: MutableState<XpPlaceSharePreview?>,
    selectedDayId: MutableState<Boolean>,
    error: MutableState<Int?>,
    api: CoreClientApi,
    title: String,
    context: Context,
    onInstalled: () -> Unit,
    showSheet: MutableState<PlaceShareReference>,
    proposeReplacement: suspend () -> PlaceShareReference?,
    onDismiss: () -> Unit,
    generation: Long,
) {
    val preview = selectedPointId.value ?: return
    selectedDayId.value = true
    error.value = null
    scope.launch {
        sharePlaceCoroutine(
            requireNotNull(consent), generation, api, title, preview.sourceVersion.orEmpty(), context, preview,
            onInstalled, showSheet, proposeReplacement, selectedPointId, selectedDayId, error, onDismiss,
        )
    }
}
