/*
 * No-argument action that, each time it is invoked, moves listState to the stored index and sets
 * alphaValue to 0f.
 */
package app.jalvenor

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState

internal class ResetEditorStateAction(private val index: Int, private val listState: MutableIntState, private val alphaValue: MutableFloatState) : () -> Unit {
    override fun invoke() {
        val items = JalvenorLists.items
        listState.intValue = index
        alphaValue.floatValue = 0f
    }
}
