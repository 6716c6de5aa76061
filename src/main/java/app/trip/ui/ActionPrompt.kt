package app.trip.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A text button of the app's dialogs and lists: [content] is its label, [onDone] its action. */
@Composable
fun ActionPrompt(
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
    isEnabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    TextButton(onDone, modifier, isEnabled, content = content)
}
