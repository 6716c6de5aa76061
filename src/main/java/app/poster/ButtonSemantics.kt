/*
 * Provides a reusable semantics block that marks a node as a dialog; pass the shared instance
 * wherever a SemanticsPropertyReceiver lambda is expected.
 */
package app.poster

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class ButtonSemantics : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // Sets IsDialog with Unit as its only value.
        semantics[SemanticsProperties.IsDialog] = Unit
    }

    companion object {
        val instance: ButtonSemantics = ButtonSemantics()
    }
}
