/*
 * Wraps either a click callback (kind 0) or an Offset callback (kind 1) as a three-argument
 * function, chosen by which public constructor is used.
 */
package app.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.trip.ui.ActionPrompt
import app.jalvenor.ui.CaptionText

/** Kind 0 renders the account bindings item; any other kind reports the pointer position of the second change. */
class ProfileLambda private constructor(
    private val kind: Int,
    private val delegate: Any,
) : (Any?, Any?, Any?) -> Unit {
    constructor(onClick: () -> Unit) : this(0, onClick)

    constructor(onPosition: (Offset) -> Unit) : this(1, onPosition)

    /** Kind 0, composed as an item of the account list. */
    @Composable
    fun item(scope: LazyItemScope) {
                        // Shows the account caption above a button whose onDone is the stored
                        // delegate. The cast holds only for instances built with the () -> Unit
                        // constructor.
                        CaptionText(stringResource(R.string.travel_agent_menu_account))
                        ActionPrompt(
                                onDone = delegate as () -> Unit,
                                modifier =
                                        Modifier.testTag("account.openBindings"),
                                content = PrimeValidator.openBindingsContent,
                        )
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // Kind 0 instances do nothing here; their callback is reached only through item.
        if (kind == 0) return
        (delegate as (Offset) -> Unit).invoke((p2 as PointerInputChange).position)
    }
}
