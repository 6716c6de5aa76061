/*
 * Shows a JalvenorNotice in an alert dialog with a single OK button; both OK and dismissing the
 * dialog call onDismiss.
 */
package app.notice.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.login.R
import app.notice.JalvenorNotice

/** Shows [notice] until OK or a tap outside calls [onDismiss]. */
@Composable
fun JalvenorNoticeDialog(notice: JalvenorNotice, onDismiss: () -> Unit) {
    // The text is the resolved message, followed by the detail on a second line when the detail is
    // not null.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss, Modifier.testTag("notice.ok")) { Text(stringResource(android.R.string.ok)) } },
        text = { Text(listOfNotNull(stringResource(notice.messageRes), notice.detail).joinToString("\n")) },
        modifier = Modifier.testTag("notice.dialog"),
    )
}
