package app.jalvenor

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

class ComposableTextLambda(
    private val labelSource: WorkspaceTab,
    private val kind: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Draws the label resource of labelSource as plain text.
     */
    override fun invoke(p1: Composer, p2: Int) {
        Text(
            text = getStringRes(labelSource.getLabelRes(), p1)
        )
    }
}
