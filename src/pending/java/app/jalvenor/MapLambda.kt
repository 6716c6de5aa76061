/*
 * One composable function object serving two callers. The private constructor stores a variant tag
 * and untyped slots, and each public constructor fills those slots with its own types. Variant 0
 * renders OverviewMapScreen, while variant 1 calls app.canvas.P_2.s. The unchecked casts in invoke
 * hold only because each public constructor pairs its variant with matching slot types.
 */
package app.jalvenor

import androidx.compose.runtime.Composable
import app.overview.OverviewMapScreen
import com.ixtanor.core.shared.XpJalvenorOverviewMap

class MapLambda private constructor(val variant: Int, val _map: Any?, val index: Int, val _onAction: () -> Unit, val _mapState: Any?, val _enabled: Boolean, val _onSelect: Any?, val changedFlags: Int, val defaultFlags: Int) {

    constructor(map: XpJalvenorOverviewMap, index: Int, onAction: () -> Unit, mapState: L2.a_2, enabled: Boolean, onSelect: (Any?) -> Unit, changedFlags: Int, defaultFlags: Int) : this(0, map, index, onAction, mapState, enabled, onSelect, changedFlags, defaultFlags)

    constructor(enabled: Boolean, onToggle: (Any?) -> Unit, onAction: () -> Unit, state: a3.j0_2, index: Int, onDismiss: () -> Unit, changedFlags: Int, defaultFlags: Int) : this(1, onToggle, index, onAction, state, enabled, onDismiss, changedFlags, defaultFlags)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                val m = _map as XpJalvenorOverviewMap
                val st = _mapState as L2.a_2
                OverviewMapScreen(m, index, _onAction, st, _enabled, _onSelect as (Any?) -> Unit)
            }
            else -> {
                // In variant 1 the _map slot carries onToggle and _onSelect carries onDismiss,
                // cast back to their constructor types.
                val onToggle = _map as (Any?) -> Unit
                val st = _mapState as a3.j0_2
                app.canvas.P_2.s(_enabled, onToggle, _onAction, st, index, _onSelect as () -> Unit)
            }
        }
    }
}
