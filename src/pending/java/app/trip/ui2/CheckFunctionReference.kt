/*
 * A zero-argument callable that either starts a website update check or computes a local rectangle
 * for bring-into-view, chosen by kind. The first constructor stores a coroutine scope, a boolean
 * state and an update coordinator under a caller-given kind. The second stores a responder node,
 * layout coordinates and a rect provider, and fixes kind at 2. The three untyped fields hold
 * different values in the two cases, and invoke casts them back according to kind.
 */
package app.trip.ui2

import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import com.ixtanor.updates.WebsiteUpdateCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Lambda

class CheckFunctionReference : FunctionReferenceImpl, Function0<Any?> {
    /**
     * invoke casts the fields by this value, so kind must match the constructor that filled them.
     */
    private val kind: Int
    private val scope: Any?
    private val state: Any?
    private val coordinator: Any?

    constructor(
        scope: CoroutineScope,
        state: MutableState<Boolean>,
        coordinator: WebsiteUpdateCoordinator,
        kind: Int,
    ) : super(
        0,
        Intrinsics.Kotlin::class.java,
        "check",
        "DistributionSettingsRow\$check(Lkotlinx/coroutines/CoroutineScope;Landroidx/compose/runtime/MutableState;Lcom/ixtanor/updates/WebsiteUpdateCoordinator;)V",
        0,
    ) {
        this.kind = kind
        this.scope = scope
        this.state = state
        this.coordinator = coordinator
    }

    constructor(
        node: BringIntoViewResponderNode,
        coordinates: LayoutCoordinates,
        rect: Function0<*>,
    ) : super(
        0,
        Intrinsics.Kotlin::class.java,
        "localRect",
        "bringChildIntoView\$localRect(Landroidx/compose/foundation/relocation/BringIntoViewResponderNode;Landroidx/compose/ui/layout/LayoutCoordinates;Lkotlin/jvm/functions/Function0;)Landroidx/compose/ui/geometry/Rect;",
        0,
    ) {
        // Kind 2 reaches the else branch of invoke. The node, coordinates and rect provider sit in
        // the scope, state and coordinator fields.
        this.kind = 2
        this.scope = node
        this.state = coordinates
        // The cast throws if the given Function0 is not a Lambda subclass.
        this.coordinator = rect as Lambda<*>
    }

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val coordinator = this.coordinator as WebsiteUpdateCoordinator
                val scope = this.scope as CoroutineScope
                val state = this.state as MutableState<*>
                // When the state already reads true, the call returns Unit without launching
                // anything.
                if (!(state.value as Boolean)) {
                    scope.launch(block = WebsiteUpdateCheck(coordinator, state, null))
                }
                return Unit
            }

            // Kind 1 runs exactly the same steps as kind 0.
            1 -> {
                val coordinator = this.coordinator as WebsiteUpdateCoordinator
                val scope = this.scope as CoroutineScope
                val state = this.state as MutableState<*>
                if (!(state.value as Boolean)) {
                    scope.launch(block = WebsiteUpdateCheck(coordinator, state, null))
                }
                return Unit
            }

            else -> {
                val rect = coordinator as Lambda<*>
                val coordinates = state as LayoutCoordinates
                // The rectangle from the static helper is returned as Any?, matching
                // Function0<Any?>.
                return BringIntoViewResponderNode.`bringChildIntoView$localRect`(
                    scope as BringIntoViewResponderNode,
                    coordinates,
                    rect as Function0<*>,
                )
            }
        }
    }
}
