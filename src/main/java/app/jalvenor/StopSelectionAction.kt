/*
 * A callable that, when invoked, closes a stop's expanded menu, reports the close, then passes the
 * stop to an optional selection callback.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpRbStop

private class StopSelectionAction(
    private val stop: XpRbStop,
    private val onSelect: ((XpRbStop, Boolean) -> Unit)?,
    private val expandedState: MutableState<Boolean?>,
    private val onChanged: (isOpen: Boolean) -> Unit,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // Kind 0 reports the stop with false, any other kind with true.
        when (kind) {
            0 -> {
                // Collapse and notify before selecting, so the menu is closed even when onSelect
                // is null.
                expandedState.value = false
                onChanged(false)
                onSelect?.invoke(stop, false)
            }

            else -> {
                expandedState.value = false
                onChanged(false)
                onSelect?.invoke(stop, true)
            }
        }
    }
}
