// The app's variants 0 and 1 (the reader's state delivery) are in src/main/java/app/zalvera/LambdaDispatcher.kt;
// the variants left here are Compose library code merged into this class by R8.
package app.zalvera

import android.view.DragEvent
import animation.AnimatedValue
import app.canvas.TripCreateViewModel
import app.parcel.ViewModelHandle
import app.trip.ui2.CleanupTask
import app.ui.ScopeResult
import app.webview.Binding
import app.webview.BridgeWebController
import back.BackHandler
import callbacks.BackCallback
import com.ixtanor.core.shared.XpArticleListItem
import dragdrop.DropNode
import effects.ObservedState
import errors.UnexpectedBranchException
import focus.FocusTarget
import geometry.DropGeometry
import geometry.Offsets
import graphics.LayerOrigin
import graphics.LayerScope
import java.util.concurrent.CancellationException
import jobs.CancelHandle
import layout.MeasureContext
import layout.PlaceScope
import layout.PlaceableItem
import modifiers.AbsoluteOffsetNode
import modifiers.BandRect
import modifiers.CanvasListViewModel
import modifiers.OffsetNode
import nodes.FinishCallback
import nodes.NodeOwners
import nodes.TraversalAction
import org.json.JSONArray
import org.json.JSONObject
import placement.PlaceableEntry
import platform.DragDropManager
import platform.OwnerView
import scrolling.ScrollLogic
import scrolling.ScrollNode
import scrolling.ScrollSession
import semantics.SemanticsBuilder
import semantics.SemanticsSetters
import snapshots.ObservableList
import transition.EnterSpec
import transition.ExitSpec
import transition.TransitionPhase
import units.PackedOffset
import validation.RequestIds
import kotlin.jvm.internal.Ref

/** Shared body of several one-argument lambdas; [variant] selects which body runs on the captured values. */
class LambdaDispatcher(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val variant: Int,
) : Function1<Any?, Any?> {

    /**
     * Puts the start target first, the owner second and the callback third, selecting variant 5.
     */
    constructor(target: FocusTarget, owner: androidx.compose.ui.focus.b_2, onFound: Function1<Any?, Any?>) :
        this(target, owner, onFound, 5)

    /**
     * flag is not stored; the entries, the focused entry and the state fill the three slots for
     * variant 14.
     */
    constructor(entries: ArrayList<*>, focused: PlaceableEntry?, flag: Boolean, state: ObservedState) :
        this(entries, focused, state, 14)

    /**
     * Each branch casts the captured values to the types it expects, so a variant paired with the
     * wrong captured values fails with ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        return when (variant) {
            0, 1 -> throw IllegalStateException("variants 0 and 1 are in src/main")
            2 -> {
                // Sets a fixed description, then a state description looked up by the view model's
                // current selection; getValue throws if that selection has no label.
                val semantics = p1 as SemanticsBuilder
                SemanticsSetters.setDescription(semantics, first as String)
                val labels = second as LinkedHashMap<Any?, Any?>
                SemanticsSetters.setStateDescription(semantics, labels.getValue((third as TripCreateViewModel).selection.current()) as String)
                Unit
            }
            3 -> {
                // Registers the callback with the handler for the given lifecycle owner and
                // returns it wrapped in a ScopeResult; the argument is ignored.
                val element = third as BackCallback
                (first as BackHandler).addCallback(second as androidx.lifecycle.u_2, element)
                ScopeResult(9, element)
            }
            4 -> {
                val event = p1 as FinishCallback
                val node = event as DropNode
                val ownerNode = NodeOwners.requireOwner(second as DropNode) as OwnerView
                // A node is stored in the reference only if the drag manager lists it as
                // interested and its bounds contain the event's x and y; otherwise the traversal
                // continues.
                if ((ownerNode.getDragAndDropManager() as DragDropManager).interestedNodes.contains(node)) {
                    val element = (third as ViewModelHandle).payload as DragEvent
                    if (DropGeometry.contains(node, Offsets.pack(element.x, element.y))) {
                        (first as Ref.ObjectRef<Any?>).element = event
                        // Returning here stops the search at the first matching node.
                        return TraversalAction.CancelTraversal
                    }
                }
                TraversalAction.ContinueTraversal
            }
            5 -> {
                // Reaching the starting target yields false and reaching the owner's root throws;
                // any other target goes to the callback, whose boolean is returned.
                if (p1 == first) {
                    false
                } else {
                    if (p1 == (second as androidx.compose.ui.focus.b_2).f) {
                        throw IllegalStateException("Focus search landed at the root.")
                    }
                    (third as Function1<Any?, Boolean>).invoke(p1)
                }
            }
            6 -> {
                // Ignores the argument and builds a CleanupTask from the three captured values.
                CleanupTask(first, second, third, 7)
            }
            7 -> {
                val pool = p1 as LayerScope
                // Missing animations fall back to alpha 1, scale 1 and a centred origin; one scale
                // value drives both axes.
                val alpha = first as AnimatedValue?
                pool.setAlpha(if (alpha != null) (alpha.value as Number).toFloat() else 1.0f)
                val scale = second as AnimatedValue?
                pool.setScaleX(if (scale != null) (scale.value as Number).toFloat() else 1.0f)
                pool.setScaleY(if (scale != null) (scale.value as Number).toFloat() else 1.0f)
                val origin = third as AnimatedValue?
                pool.setTransformOrigin(if (origin != null) (origin.value as LayerOrigin).packed else LayerOrigin.CENTER)
                Unit
            }
            8 -> {
                val type = p1 as TransitionPhase
                // Ordinal 1 uses the captured origin; 0 prefers the enter scale's origin over the
                // exit one, 2 does the reverse, and other ordinals throw.
                val ordinal = type.ordinal
                val origin: LayerOrigin? = when (ordinal) {
                    1 -> first as LayerOrigin?
                    else -> {
                        val enter = second as EnterSpec
                        val exit = third as ExitSpec
                        when (ordinal) {
                            0 -> enter.data.scale?.let { scale -> LayerOrigin(scale.transformOrigin) }
                                ?: exit.data.scale?.let { scale -> LayerOrigin(scale.transformOrigin) }
                            2 -> exit.data.scale?.let { scale -> LayerOrigin(scale.transformOrigin) }
                                ?: enter.data.scale?.let { scale -> LayerOrigin(scale.transformOrigin) }
                            else -> throw UnexpectedBranchException(0)
                        }
                    }
                }
                // When no origin was found the centre is used, and the result is always a fresh
                // origin holding the packed value.
                LayerOrigin(origin?.packed ?: LayerOrigin.CENTER)
            }
            9 -> {
                val distancePx = (p1 as Number).toFloat()
                val node = first as ScrollNode
                // The sign flips when the node isn't forward and flips back on the consumed
                // amount, so only magnitudes are compared: asking for 10 and consuming 4 cancels
                // the handle.
                val multiplier = if (node.forward) 1.0f else -1.0f
                val multiplier1 = multiplier * distancePx
                val logic = node.logic
                val oldOffset = logic.toOffset(logic.reverseIfNeeded(multiplier1))
                // Scrolling runs on the session's logic, while conversion to and from an offset
                // uses the node's logic.
                val target = (third as ScrollSession).logic
                val consumed = logic.offsetToFloat(logic.reverseOffset(ScrollLogic.scrollBy(target, target.scope, oldOffset, 1))) * multiplier
                if (Math.abs(consumed) < Math.abs(distancePx)) {
                    val cancellation = CancellationException("Scroll animation cancelled because scroll was not consumed ($consumed < $distancePx)")
                    cancellation.initCause(null)
                    (second as CancelHandle).cancel(cancellation)
                }
                Unit
            }
            10 -> {
                val scope = p1 as PlaceScope
                val builder = first as OffsetNode
                val measure = third as MeasureContext
                val placeable = second as PlaceableItem
                // Positions are rounded to whole pixels; placeRelative mirrors x in right-to-left
                // layouts, while place never does.
                if (builder.rtlAware) {
                    PlaceScope.placeRelative(scope, placeable, measure.roundToPx(builder.x), measure.roundToPx(builder.y))
                } else {
                    PlaceScope.place(scope, placeable, measure.roundToPx(builder.x), measure.roundToPx(builder.y))
                }
                Unit
            }
            11 -> {
                val scope = p1 as PlaceScope
                val band = first as BandRect
                // The offset block yields a packed value whose high 32 bits are x and low 32 bits
                // y, so 0x0000000500000003 places at (5, 3).
                val direction = (band.offsetBlock.invoke(second as MeasureContext) as PackedOffset).value
                val placeable = third as PlaceableItem
                if (band.rtlAware) {
                    PlaceScope.placeRelativeWithLayer(scope, placeable, (direction shr 32).toInt(), (direction and 0xffffffffL).toInt())
                } else {
                    PlaceScope.placeWithLayer(scope, placeable, (direction shr 32).toInt(), (direction and 0xffffffffL).toInt(), null, 12)
                }
                Unit
            }
            12 -> {
                val scope = p1 as PlaceScope
                val node = first as AbsoluteOffsetNode
                val measure = third as MeasureContext
                val placeable = second as PlaceableItem
                // Same rule as variant 10: pixels are rounded, with mirroring only when rtlAware
                // is set.
                if (node.rtlAware) {
                    PlaceScope.placeRelative(scope, placeable, measure.roundToPx(node.x), measure.roundToPx(node.y))
                } else {
                    PlaceScope.place(scope, placeable, measure.roundToPx(node.x), measure.roundToPx(node.y))
                }
                Unit
            }
            13 -> {
                val scope = p1 as PlaceScope
                val viewModel = third as CanvasListViewModel
                val insets = viewModel.insets
                val measure = second as MeasureContext
                // The left coordinate uses the inset for the start side, resolved through the
                // layout direction; the top uses the top inset.
                val left = measure.roundToPx(insets.start(measure.layoutDirection))
                val top = measure.roundToPx(viewModel.insets.top())
                PlaceScope.place(scope, first as PlaceableItem, left, top)
                Unit
            }
            14 -> {
                val scope = p1 as PlaceScope
                // Places every entry except the focused one, then places the focused entry last
                // even if it is absent from the list; any duplicates of the focused entry are all
                // skipped before that single placement.
                val entries = first as ArrayList<*>
                val focused = second as PlaceableEntry?
                for (index in 0 until entries.size) {
                    val entry = entries[index] as PlaceableEntry
                    if (entry !== focused) {
                        entry.place(scope)
                    }
                }
                focused?.place(scope)
                (third as ObservedState).value
                Unit
            }
            else -> {
                (first as ObservableList).add(second)
                // Reached for variants 15 and above after the second value has been added to the
                // list; the returned CleanupTask takes first and third swapped.
                CleanupTask(third, second, first, 8)
            }
        }
    }
}
