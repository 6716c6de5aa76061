package app.ui.jalvenor

import androidx.compose.runtime.MutableIntState
import app.ledger.ui2.setPagerPage

// Every kind of action moves the pager back to its first page.
class ResetPageAction(
    private val kind: Int,
    private val state: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The result does not depend on kind. Any value, including ones outside 0 to 5, goes to
        // page 0.
        when (kind) {
            0 -> setPagerPage(0, state)
            1 -> setPagerPage(0, state)
            2 -> setPagerPage(0, state)
            3 -> setPagerPage(0, state)
            4 -> setPagerPage(0, state)
            5 -> setPagerPage(0, state)
            else -> setPagerPage(0, state)
        }
    }
}
