package app.jalvenor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text

/**
 * Label of a primary button: fixed texts for UPDATE and NOTE, the given resource otherwise.
 */
private class ButtonLabelContent(
    private val style: ButtonKind,
    private val fallbackLabelRes: Int,
) {
    /**
     * Renders the label text.
     */
    @Composable
    fun RowScope.Content() {
        // UPDATE and NOTE ignore fallbackLabelRes entirely. Their labels can only be changed here,
        // not by the caller.
        val labelRes = when (style) {
            ButtonKind.UPDATE -> R.string.jalvenor_action_share
            ButtonKind.NOTE -> R.string.jalvenor_action_links
            else -> fallbackLabelRes
        }
        Text(getStringRes(labelRes))
    }
}
