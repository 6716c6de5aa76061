/*
 * Composable wrapper that renders one reservation item, handing the renderer the action dispatcher
 * and a launcher it can invoke to reload or subscribe.
 */
package app.reminder

import androidx.compose.runtime.Composable
import app.bridge.ActionDispatcher
import app.ledger.ui2.renderReservationItem
import com.ixtanor.core.shared.XpReservationItem

class ReservationItemLambda(
    private val item: XpReservationItem,
    private val action: ActionDispatcher,
    private val onResult: LoadTargetsLauncher,
) {
    @Composable
    operator fun invoke() {
        renderReservationItem(item, action, onResult)
    }
}
