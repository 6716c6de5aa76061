/*
 * Composable lambda that calls SearchField with its stored title, modifier, flags and callbacks,
 * so the call can be re-run as a (Composer, Int) -> Unit.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class JalvenorEditorLambda(private val title: String, private val modifier: Modifier, private val enabled: Boolean, private val singleLine: Int, private val isError: Boolean, private val onValueChange: () -> Unit, private val leading: (String) -> Unit, private val trailing: (String) -> Unit, private val onAction: () -> Unit, private val changed: Int, private val changed1: Int, private val changed2: Int) : (Composer, Int) -> Unit {
	override fun invoke(composer: Composer, flags: Int) {
        // The first changed mask is ORed with 1 before updateChangedFlags, the second goes through
        // updateChangedFlags unchanged, and changed2 is passed as is.
        SearchField(title, modifier, enabled, singleLine, isError, onValueChange, leading, trailing, onAction, composer, updateChangedFlags(changed or 1), updateChangedFlags(changed1), changed2)
    }
}
