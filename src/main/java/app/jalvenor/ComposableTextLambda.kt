/*
 * Composable callback that draws one Text using the string resource that the held WorkspaceTab
 * returns from getLabelRes.
 */
package app.jalvenor

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class ComposableTextLambda(
    private val labelSource: WorkspaceTab,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = stringResource(labelSource.getLabelRes())
        )
    }
}
