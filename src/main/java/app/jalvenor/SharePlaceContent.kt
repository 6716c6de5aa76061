/*
 * Renders the share sheet from the MutableState holders it is given. A header row carries the
 * title and a close button. A scrolling middle column shows a spinner, the loaded preview and any
 * error message. A full-width confirm button appears only once preview holds a value. Pressing
 * that button builds a PlaceLoadAction from all the holders and callbacks and runs it at once,
 * handing the share flow to that action.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ledger.ui2.PreviewSourceLabel
import app.bridge.ConsentManager
import app.bridge.WechatDisclosure
import app.expense.ui.AppScope
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpPlaceSharePreview

/**
 * The share-sheet body: a header row with the dismiss button, a scrolling
 * area with the loading indicator, the preview and any message, and the
 * confirm button once a preview is loaded.
 */
@Composable
fun SharePlaceContent(
    shareState: ConsentManager?,
    isSharing: MutableState<Boolean>,
    preview: MutableState<XpPlaceSharePreview?>,
    messageResId: MutableState<Int?>,
    shareError: MutableState<WechatDisclosure?>,
    profileState: MutableState<PlaceShareReference>,
    navigator: AppScope,
    context: Context,
    apiClient: CoreClientApi,
    placeId: String,
    onDismiss: () -> Unit,
    onCancel: () -> Unit,
    onShared: suspend () -> PlaceShareReference?,
) {
    // spacedBy puts 14dp between the header, the scroll area and the button.
    Column(
        modifier = Modifier.padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.ledger_share_sheet_header),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            // The close button calls only onDismiss. onCancel is not used here and is passed on to
            // PlaceLoadAction instead.
            IconButton(onClick = onDismiss) {
                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.ledger_share_dismiss_desc))
            }
        }

        // Loading indicator, preview (loaded) and any service message
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The spinner shows only while a share is running and no preview has arrived yet. Once
            // preview is set, the spinner is hidden even if isSharing stays true.
            if (isSharing.value && preview.value == null) {
                CircularProgressIndicator()
            }
            preview.value?.let { PreviewSourceLabel(it) }
            // messageResId holds a string resource id. Null hides the message; any set value is
            // rendered in the theme's error colour.
            messageResId.value?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
        }

        if (preview.value != null) {
            // The button is disabled while isSharing is true or once shareError holds a value, so
            // further taps do nothing until those states change.
            val canShare = !isSharing.value && shareError.value == null
            // A new PlaceLoadAction is built on each click from the current holders, and the
            // trailing () invokes it immediately.
            Button(
                onClick = {
                    PlaceLoadAction(
                        shareState, messageResId, shareError, preview, isSharing, profileState,
                        navigator, context, apiClient, placeId, onDismiss, onCancel, onShared,
                    )()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 50.dp)
                    .testTag("place.share.confirm"),
                enabled = canShare,
            ) { Text(stringResource(R.string.ledger_share_action)) }
        }
    }
}
