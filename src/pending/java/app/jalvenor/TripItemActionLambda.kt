/*
 * Zero-argument action with three modes: 0 and 1 choose between two callbacks for the TIME or
 * DURATION field of a trip item, and mode 2, set by the second constructor, builds a view-backed
 * layout node and returns it. Modes 0 and 1 return Unit.
 */
package app.jalvenor

import android.content.Context
import android.view.View
import androidx.compose.ui.node.Owner
import app.trip.ui.TripTimelineLambda
import com.ixtanor.core.shared.XpTripItem

internal class TripItemActionLambda() : () -> Any {
    private var mode = 0
    private var targetOrdinal = 0
    private var key: String? = null
    private var subKey: String? = null
    private var onMatch: (() -> Unit)? = null
    private var onMismatch: TripTimelineLambda? = null
    private var item: XpTripItem? = null
    private var context: Context? = null
    private var factory: ((Context) -> View)? = null
    private var parentContext: N.n_2? = null
    private var registry: W.i_2? = null
    private var keyHash = 0
    private var ownerView: View? = null

    /**
     * The mode is taken as given and should be 0 or 1 here; any other value reaches the branch
     * that needs the second constructor's non-null context and factory.
     */
    constructor(targetOrdinal: Int, key: String?, subKey: String?, onMatch: () -> Unit, onMismatch: TripTimelineLambda, item: XpTripItem, mode: Int) : this() {
        this.mode = mode
        this.targetOrdinal = targetOrdinal
        this.key = key
        this.subKey = subKey
        this.onMatch = onMatch
        this.onMismatch = onMismatch
        this.item = item
    }

    constructor(context: Context, factory: (Context) -> View, parentContext: N.n_2?, registry: W.i_2?, keyHash: Int, ownerView: View) : this() {
        this.mode = 2
        this.context = context
        this.factory = factory
        this.parentContext = parentContext
        this.registry = registry
        this.keyHash = keyHash
        this.ownerView = ownerView
    }

    override fun invoke(): Any {
        when (mode) {
            0 -> {
                val l = TripItemField.TIME
                // Matches only when the ordinal is the field's and key equals subKey, with two
                // nulls counting as equal. For example, targetOrdinal = TIME.ordinal, key "a" and
                // subKey "b" call onMismatch(TIME, item). A null onMatch makes a match do nothing.
                if (targetOrdinal == l.ordinal && this.key == subKey) onMatch?.invoke()
                else onMismatch!!.invoke(l, item!!)
            }
            1 -> {
                val l = TripItemField.DURATION
                if (targetOrdinal == l.ordinal && this.key == subKey) onMatch?.invoke()
                else onMismatch!!.invoke(l, item!!)
            }
            else -> {
                // The hosting view is the Compose owner of the created layout node
                val owner = ownerView as Owner
                return W0.p_2(context!!, factory!!, parentContext, registry, keyHash, owner).layoutNode
            }
        }
        return Unit
    }
}
