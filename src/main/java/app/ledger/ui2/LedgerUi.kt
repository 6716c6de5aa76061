package app.ledger.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.jalvenor.R
import app.jalvenor.ui.isAccessLost
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpPlaceSharePreview

/**
 * The place share sheet's read of its place (ParkingSyncCoroutine as the sheet opens, sharePlaceCoroutine
 * again after a conflict): [remember] reads the reference again; none, or a lost spot, ends through
 * [onCleared]; else [state] takes it and [loading] the core's preview of it, which the confirm shares.
 * [forceReplace] drops the preview shown before the read (the one a conflict made stale) so the confirm
 * waits for the new one; [forceRestore] sets [working] for the read and restores it after (a share run
 * clears it itself).
 */
suspend fun resolvePlaceShare(
    remember: suspend () -> PlaceShareReference?,
    api: CoreClientApi,
    placeId: String,
    loading: MutableState<XpPlaceSharePreview?>,
    working: MutableState<Boolean>,
    state: MutableState<PlaceShareReference>,
    error: MutableState<Int?>,
    onCleared: () -> Unit,
    forceReplace: Boolean,
    forceRestore: Boolean,
) {
    if (forceReplace) loading.value = null
    if (forceRestore) working.value = true
    try {
        val fresh = remember()
        if (fresh == null) {
            onCleared()
        } else {
            state.value = fresh
            loading.value = api.placeSharePreview(placeId, fresh)
        }
    } catch (failure: CoreException) {
        if (isAccessLost(failure)) onCleared() else error.value = R.string.jalvenor_copy_failed
    } finally {
        if (forceRestore) working.value = false
    }
}

/** The place a share sends: its name and, where the core gives one, its address. */
@Composable
fun PreviewSourceLabel(preview: XpPlaceSharePreview) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(preview.name.orEmpty(), Modifier.testTag("place.share.name"), style = MaterialTheme.typography.titleMedium)
        preview.address?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}
