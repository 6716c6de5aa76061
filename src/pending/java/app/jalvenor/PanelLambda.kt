/*
 * Composable function object that forwards onClick, modifier, enabled and content to one of two
 * panel composables: variant 0 selects q0.c_2.j, and any other value selects Z3.l_2.n.
 */
package app.jalvenor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class PanelLambda(val onClick: () -> Unit, val modifier: Modifier, val enabled: Boolean, val content: @Composable () -> Unit, val changedFlags: Int, val defaultFlags: Int, val variant: Int) {
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                q0.c_2.j(onClick, modifier, enabled, content)
            }
            else -> {
                Z3.l_2.n(onClick, modifier, enabled, content)
            }
        }
    }
}
