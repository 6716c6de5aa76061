/*
 * A callback that stores the given string under a fixed key by assigning a new map to the Compose
 * state, so any existing entry is replaced and readers see the change.
 */
package app.expense.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1

class MapEntryUpdater(
    private val key: String,
    private val stateHolder: MutableState<Map<String, String>>,
    private val kind: Int
) : Function1<String, Unit> {
    override fun invoke(s: String) {
        when (kind) {
            0 -> stateHolder.value = stateHolder.value + (key to s)
            else -> stateHolder.value = stateHolder.value + (key to s)
        }
    }
}
