/*
 * Shows a two-button alert for a memo that changed elsewhere while it was being edited. The
 * confirm button calls onOverwrite, and the dismiss button calls onKeepRemote. Test tags name both
 * buttons.
 */
package app.collab.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.jalvenor.R

/** A memo changed elsewhere while it was edited here: keep the other version, or write this one over it. */
@Composable
fun MemoConflictDialog(onKeepRemote: () -> Unit, onOverwrite: () -> Unit) {
    AlertDialog(
        onDismissRequest = onKeepRemote,
        confirmButton = {
            TextButton(onClick = onOverwrite, modifier = Modifier.testTag("memo.conflict.overwrite")) {
                Text(stringResource(R.string.memo_conflict_overwrite))
            }
        },
        dismissButton = {
            TextButton(onClick = onKeepRemote, modifier = Modifier.testTag("memo.conflict.keep")) {
                Text(stringResource(R.string.memo_conflict_keep_remote))
            }
        },
        title = { Text(stringResource(R.string.memo_conflict_title)) },
        text = { Text(stringResource(R.string.memo_conflict_message)) },
    )
}
