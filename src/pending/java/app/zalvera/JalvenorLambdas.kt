/*
 * Shared Compose lambdas: a button body showing the jalvenor_adapter_removed string, a no-op
 * callback, and a callback that completes the given PreviewState when it is not null.
 */
package app.zalvera

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.obnerex.JalvenorHelpers
import app.trip.ui.Text

private object JalvenorLambdas {
    val TEXT_BUTTON_CONTENT: @Composable RowScope.() -> Unit = {
        Text(JalvenorHelpers.getStringRes(R.string.jalvenor_adapter_removed))
    }

    val NO_OP: (String, String, PreviewState?) -> Unit = { _, _, _ -> }

    val INVOKE_CALLBACK: (String, String, PreviewState?) -> Unit = { _, _, state ->
        state?.complete()
    }
}
