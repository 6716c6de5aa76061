package app.trip.ui2

import android.content.Context
import android.widget.Toast
import app.update.Downloading
import app.update.ExpenseViewModel
import app.update.Idle

/**
 * Two unrelated actions share this class. Mode 0 dismisses the update prompt and mode 1 starts
 * login. The private fields are reused by position, and each branch casts them back to its
 * constructor's types.
 */
class PromptActions private constructor(
    private val mode: Int,
    private val owner: Any?,
    private val updateStore: Any?,
    private val context: Any?,
    private val payload: Any?,
) : () -> Unit {
    constructor(
        presentation: TripPanelState,
        updateStore: ExpenseViewModel,
        context: Context,
        payload: String,
    ) : this(0, presentation, updateStore, context, payload)

    // Mode 1's constructor and body are in PromptActions.2.kt (src/pending).

    override fun invoke() {
        when (mode) {
            0 -> {
                val presentation = owner as TripPanelState
                val updateStore = updateStore as ExpenseViewModel
                val context = context as Context
                val title = payload as String
                presentation.currentState.value = null
                presentation.pendingState.value = null
                presentation.setVisible(false)
                // The check and the write happen under one hold of the coordinator lock, so other
                // writers using that lock cannot slip in between.
                synchronized(updateStore.lock) {
                    // A running download is left untouched
                    if (updateStore.state.value !is Downloading) {
                        updateStore.state.value = Idle
                    }
                }
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(context, title, 1).show()
            }
        }
    }
}
