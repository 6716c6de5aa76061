/*
 * Two alert dialogs for the canvas screens: one shows a disclosure document to accept or decline,
 * the other lists the trip's days so the user can jump to one. Neither keeps state of its own
 * beyond scroll position. The caller decides when they show and what accepting or picking does,
 * through the callbacks.
 */
package app.ui.zalvera

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.bridge.WechatDisclosure
import app.jalvenor.R
import com.ixtanor.core.shared.XpCanvasDay

/** The third-party SDK terms to accept: dismissing declines for now, accepting records the consent. */
@Composable
fun ConsentPromptDialog(prompt: WechatDisclosure, onDismiss: () -> Unit, onAccept: () -> Unit) {
    // Back or a tap outside calls the same onDismiss as the decline button. The document scrolls
    // because it can be longer than the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onAccept) { Text(stringResource(R.string.wechat_disclosure_accept)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.privacy_consent_decline)) } },
        title = { Text(stringResource(R.string.wechat_disclosure_title)) },
        text = { Text(prompt.document, Modifier.verticalScroll(rememberScrollState())) },
    )
}

/** One row per day ("第 N 天" and its city); picking one selects it and closes the dialog. */
@Composable
fun DayPickerDialog(days: List<XpCanvasDay>, selectedIndex: Int, onSelect: (Int) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
        title = { Text(stringResource(R.string.trip_pick_day)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState()).testTag("canvas.daypicker")) {
                // Days are numbered from one, so index 0 is labelled day 1, joined with the city
                // when it isn't null. The row at selectedIndex is bold in the primary color, and
                // an index out of range highlights none. onSelect runs before onDismiss, and the
                // dialog's confirm button only cancels.
                days.forEachIndexed { index, day ->
                    TextButton(
                        onClick = {
                            onSelect(index)
                            onDismiss()
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            listOfNotNull(stringResource(R.string.trip_day_prefix, index + 1), day.city).joinToString(" · "),
                            fontWeight = if (index == selectedIndex) FontWeight.Bold else FontWeight.Normal,
                            color = if (index == selectedIndex) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
            }
        },
    )
}
