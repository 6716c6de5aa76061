/*
 * Maps an integer variant to a Material button. Every variant is wired to the same click action
 * and differs only in button kind, modifiers and content.
 */
package app.jalvenor

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.ui.content.DefaultButtonContent
import app.ui.content.LegalBackContent
import app.ui.content.PlainButtonContent

/** Renders one of the action buttons; [variant] picks which one, [action] runs on click. */
@Composable
private fun TopBarActions(variant: Int, action: () -> Unit) {
    // Any variant other than 0, 1 or 2 falls through to the default text button.
    when (variant) {
        // Only variant 0 adds 48 dp horizontal padding. Variants 0 and 2 are the only ones that
        // carry test tags.
        0 -> TextButton(
            onClick = action,
            modifier = Modifier.padding(horizontal = 48.dp).testTag("memo.delete.cancel"),
            content = JalvenorButtonContent.memoDeleteCancel,
        )
        1 -> TextButton(onClick = action, content = PlainButtonContent.label)
        2 -> IconButton(
            onClick = action,
            modifier = Modifier.testTag("legal.back"),
            content = LegalBackContent.icon,
        )
        else -> TextButton(onClick = action, content = DefaultButtonContent.label)
    }
}
