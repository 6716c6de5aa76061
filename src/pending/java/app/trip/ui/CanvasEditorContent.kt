/*
 * Acts as a two-argument composable or callback body whose behaviour is chosen by kind, which the
 * constructor sets. Each constructor packs its arguments into the untyped fields first to seventh,
 * and invoke casts them back. The order each constructor writes must therefore match the order its
 * branch reads. Kind 0 forwards date-input arguments to DateInputContent. Kind 1 emits a
 * full-width column for sheet content, with an optional drag handle above that content. Kind 2
 * emits a column of three action prompts.
 */
package app.trip.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import app.collab.CollabViewModel
import app.expense.ui.LedgerViewModel
import app.reminder.ReminderViewModel
import app.jalvenor.CancelLeaveAction
import app.jalvenor.CanvasCacheKeys
import app.jalvenor.LaunchCanvasAction
import app.jalvenor.JalvenorViewModel
import app.jalvenor.setFlag
import app.ui.blocks.ModifierBlock
import app.ui.material.CalendarModel
import app.ui.material.getString
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpRbStop
import kotlinx.coroutines.CoroutineScope

// Several lambda bodies share this class; kind selects which one runs.
@Suppress("UNCHECKED_CAST")
class CanvasEditorContent private constructor(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val seventh: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Kind 2: the parameters are stored in a different order than they arrive. first is the view
     * model, second the dialog state, third the ledger, fourth the collaboration view model, fifth
     * the reminder view model, sixth onKeep and seventh onLeave. The kind 2 branch of invoke reads
     * exactly this layout.
     */
    constructor(
        dialogState: MutableState<*>,
        canvasState: JalvenorViewModel,
        collabViewModel: CollabViewModel,
        ledgerViewModel: LedgerViewModel,
        reminderViewModel: ReminderViewModel,
        onLeave: Function0<*>,
        onKeep: Function1<*, *>,
    ) : this(2, canvasState, dialogState, ledgerViewModel, collabViewModel, reminderViewModel, onKeep, onLeave)

    /**
     * Kind 3: stores the view model, the labelling function and the five state holders in
     * declaration order.
     */
    constructor(
        canvasState: JalvenorViewModel,
        stopLabel: (XpRbStop) -> String,
        visibleState: MutableState<Boolean>,
        versionState: MutableLongState,
        updatedAtState: MutableState<String?>,
        flagState: MutableState<Boolean>,
        labelState: MutableState<String?>,
    ) : this(3, canvasState, stopLabel, visibleState, versionState, updatedAtState, flagState, labelState)

    /**
     * Kind 0: stores the date-picker arguments in declaration order. changed is not kept, so the
     * flags that invoke passes on are built there.
     */
    constructor(
        selectedDateMillis: Long?,
        onDateSelectionChange: Function1<*, *>,
        calendarModel: CalendarModel,
        yearRange: IntRange,
        dateFormatter: DateFormatter,
        selectableDates: SelectableDates,
        colors: DatePickerColors,
        changed: Int,
    ) : this(0, selectedDateMillis, onDateSelectionChange, calendarModel, yearRange, dateFormatter, selectableDates, colors)

    /**
     * Kind 1: stores the insets provider, predictive-back progress, optional drag handle, sheet
     * state, dismiss callback, scope and content in declaration order. The kind 1 branch reads
     * them back as first to seventh.
     */
    constructor(
        contentWindowInsets: Function2<Composer, Int, WindowInsets>,
        predictiveBackProgress: Animatable<Float, AnimationVector1D>,
        dragHandle: ComposableLambda?,
        sheetState: BottomSheetState,
        animateToDismiss: () -> Unit,
        scope: CoroutineScope,
        content: ComposableLambda,
    ) : this(1, contentWindowInsets, predictiveBackProgress, dragHandle, sheetState, animateToDismiss, scope, content)

    /**
     * Kinds 0 to 2 cast p1 to Composer and p2 to Number, so any other argument types throw
     * ClassCastException. Each branch returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Any kind other than 0, 1 or 2 throws IllegalStateException, with the kind in its
        // message.
        when (kind) {
            // Kinds else are in src/main/java.
            0 -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()
                // The flags handed to DateInputContent are always computed from the constant 1,
                // whatever p2 holds.
                val changedFlags = updateChangedFlags(1)
                // The arguments go through in the order the kind 0 constructor stored them. If the
                // fields were stored in a different order, the casts here would throw
                // ClassCastException.
                DateInputContent(
                    first as Long?,
                    second as Function1<Long?, Unit>,
                    third as CalendarModel,
                    fourth as IntRange,
                    fifth as DateFormatter,
                    sixth as SelectableDates,
                    seventh as DatePickerColors,
                    composer,
                    changedFlags,
                )
                return Unit
            }
            1 -> {
                val composer = p1 as Composer
                // When the low two bits of p2 equal 2 and the composer says it may skip, the whole
                // group is skipped and nothing below is emitted again. Otherwise the column is
                // built or updated.
                if ((p2 as Number).toInt() and 3 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Modifier order matters here: width fill comes first, then padding by the
                    // insets from first, then the graphics layer. As a result, the layer applies
                    // to what lies inside the inset padding.
                    val filled = Modifier.fillMaxWidth(1.0f)
                    // The insets provider is itself composable and is called with this composer
                    // and flags 0 on every pass.
                    val insets = (first as Function2<Composer, Int, WindowInsets>).invoke(composer, 0)
                    val padded = filled.windowInsetsPadding(insets)
                    val progress = second as Animatable<Float, AnimationVector1D>
                    // changedInstance compares progress by identity with the value stored in this
                    // slot. A new Animatable therefore forces a new layer block, while the same
                    // instance keeps the remembered one.
                    val progressChanged = composer.changedInstance(progress)
                    var layerBlock = composer.rememberedValue()
                    val empty = Composer.Empty
                    // On first composition the slot holds Composer.Empty, so a block is always
                    // created then. After that it is rebuilt only when progress is a different
                    // instance.
                    if (progressChanged || layerBlock === empty) {
                        layerBlock = ModifierBlock(11, progress)
                        composer.updateRememberedValue(layerBlock)
                    }
                    val layered = padded.graphicsLayer(layerBlock as (GraphicsLayerScope) -> Unit)
                    val columnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val columnHash = composer.compoundKeyHash
                    val columnLocals = composer.currentCompositionLocalMap
                    // materialize resolves any composed elements of the chain against this
                    // composer, giving the modifier that is stored on the node.
                    val columnModifier = composer.materialize(layered)
                    val nodeFactory = ComposeUiNode.Constructor
                    // startReusableNode opens the column node, which the final endNode of this
                    // branch closes. Everything emitted between them, the handle box and the
                    // content alike, becomes a child of this node.
                    composer.startReusableNode()
                    // While inserting, a new node is created from ComposeUiNode.Constructor. On
                    // recomposition the existing node is reused.
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    // Updater.set writes a value to the node only when inserting or when the value
                    // differs from the one it last set.
                    Updater<ComposeUiNode>(composer).set(columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater<ComposeUiNode>(composer).set(columnLocals, setLocals)
                    val setHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is handled by hand: it is remembered in the next slot and
                    // applied only on insertion or when it differs from the stored hash.
                    if (composer.inserting || composer.rememberedValue() != columnHash) {
                        composer.updateRememberedValue(columnHash)
                        composer.apply(columnHash, setHash)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    Updater<ComposeUiNode>(composer).set(columnModifier, setModifier)
                    val columnScope = ColumnScopeInstance
                    // The optional drag handle sits in its own replace group with a fixed key.
                    // This keeps the slots it adds or drops inside that group, apart from the
                    // content that follows endReplaceGroup.
                    composer.startReplaceGroup(-1636564008)
                    val dragHandle = third as ComposableLambda?
                    if (dragHandle != null) {
                        val collapseLabel = getString(2131624258, composer)
                        val dismissLabel = getString(2131624259, composer)
                        val expandLabel = getString(2131624261, composer)
                        // align needs a ColumnScope receiver. ColumnScopeInstance supplies it, so
                        // the handle box is centred horizontally in the column.
                        val handleModifier = with(columnScope) { Modifier.align(Alignment.CenterHorizontally) }
                        val sheetState = fourth as BottomSheetState
                        // Inputs are combined with or rather than ||. This ensures every changed
                        // and changedInstance check runs and records its value in its slot on
                        // every pass.
                        val stateChanged = composer.changed(sheetState) or composer.changed(dismissLabel)
                        val animateToDismiss = fifth as () -> Unit
                        val dismissChanged = stateChanged or composer.changed(animateToDismiss) or composer.changed(expandLabel)
                        val scope = sixth as CoroutineScope
                        val anyChanged = dismissChanged or composer.changedInstance(scope) or composer.changed(collapseLabel)
                        var semanticsBlock = composer.rememberedValue()
                        // On first composition, or when any of the six checked inputs differs, a
                        // new SheetActionsSemantics is remembered. Otherwise the earlier block is
                        // reused.
                        if (anyChanged || semanticsBlock === empty) {
                            val block = SheetActionsSemantics(sheetState, dismissLabel, expandLabel, collapseLabel, animateToDismiss, scope, 1)
                            composer.updateRememberedValue(block)
                            semanticsBlock = block
                        }
                        // Passing true merges the descendants' semantics into this node, so the
                        // handle and its actions appear as one element.
                        val semanticModifier = handleModifier.semantics(true, semanticsBlock as SemanticsPropertyReceiver.() -> Unit)
                        // The handle box uses top-start alignment without propagating minimum
                        // constraints. It goes through the same node steps as the column.
                        val boxPolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                        val boxHash = composer.compoundKeyHash
                        val boxLocals = composer.currentCompositionLocalMap
                        val boxModifier = composer.materialize(semanticModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(nodeFactory)
                        } else {
                            composer.useNode()
                        }
                        Updater<ComposeUiNode>(composer).set(boxPolicy, setMeasurePolicy)
                        Updater<ComposeUiNode>(composer).set(boxLocals, setLocals)
                        if (composer.inserting || composer.rememberedValue() != boxHash) {
                            composer.updateRememberedValue(boxHash)
                            composer.apply(boxHash, setHash)
                        }
                        Updater<ComposeUiNode>(composer).set(boxModifier, setModifier)
                        // The drag handle is composed inside the box with flags 0, so whatever it
                        // emits becomes a child of the box.
                        dragHandle.invoke(composer, 0)
                        // Closes the box. Without this call, the content below would be nested
                        // inside the handle box instead of the column.
                        composer.endNode()
                    }
                    composer.endReplaceGroup()
                    (seventh as ComposableLambda).invoke(columnScope, composer, 6)
                    // Closes the column. The content was invoked just before, with the column
                    // scope and flags 6, so it follows the handle inside the column.
                    composer.endNode()
                }
                return Unit
            }
            // Kind 2 stacks three full-width prompts in emission order, tagged edit, keep and
            // discard.
            2 -> {
                val composer = p1 as Composer
                // Unlike kind 1, the skip test masks p2 with 0xb. The branch is skipped only when
                // the result is 2 and the composer may skip.
                if ((p2 as Number).toInt() and 0xb == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val columnModifier = Modifier.fillMaxWidth(1.0f)
                    val columnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val columnHash = composer.compoundKeyHash
                    val columnLocals = composer.currentCompositionLocalMap
                    val materialized = composer.materialize(columnModifier)
                    val nodeFactory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(columnLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    val setHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != columnHash) {
                        composer.updateRememberedValue(columnHash)
                        composer.apply(columnHash, setHash)
                    }
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    // Every action object built below receives this same view model and dialog
                    // state.
                    val canvasState = first as JalvenorViewModel
                    val dialogState = second as MutableState<*>
                    // The first prompt carries a CancelLeaveAction with the value 1 and the
                    // dayCache key. Its test tag lets UI tests find it.
                    ActionPrompt(
                        CancelLeaveAction(canvasState, dialogState, 1),
                        Modifier.fillMaxWidth(1.0f).testTag("canvas.leave.edit"),
                        false,
                        null,
                        null,
                        null,
                        CanvasCacheKeys.dayCache,
                        composer,
                        PROMPT_MASK_FLAGS,
                        PROMPT_MASK_DEFAULTS,
                    )
                    // The remaining fields are cast only here because only the two
                    // LaunchCanvasAction prompts use them. The casts follow the kind 2 field
                    // layout.
                    val onKeep = sixth as Function1<*, *>
                    val onLeave = seventh as Function0<*>
                    val ledgerViewModel = third as LedgerViewModel
                    val collabViewModel = fourth as CollabViewModel
                    val reminderViewModel = fifth as ReminderViewModel
                    // The keep and discard prompts build the same LaunchCanvasAction except for
                    // its last argument, 0 here and 1 below. They also use different cache keys
                    // and tags.
                    ActionPrompt(
                        LaunchCanvasAction(canvasState, ledgerViewModel, collabViewModel, reminderViewModel, onKeep, onLeave, dialogState, 0),
                        Modifier.fillMaxWidth(1.0f).testTag("canvas.leave.keep"),
                        false,
                        null,
                        null,
                        null,
                        CanvasCacheKeys.stopCache,
                        composer,
                        PROMPT_MASK_FLAGS,
                        PROMPT_MASK_DEFAULTS,
                    )
                    ActionPrompt(
                        LaunchCanvasAction(canvasState, ledgerViewModel, collabViewModel, reminderViewModel, onKeep, onLeave, dialogState, 1),
                        Modifier.fillMaxWidth(1.0f).testTag("canvas.leave.discard"),
                        false,
                        null,
                        null,
                        null,
                        CanvasCacheKeys.pointCache,
                        composer,
                        PROMPT_MASK_FLAGS,
                        PROMPT_MASK_DEFAULTS,
                    )
                    // Closes the column node. The three prompts are its children, in the order
                    // they were emitted.
                    composer.endNode()
                }
                return Unit
            }
            else -> throw IllegalStateException("kind $kind is in src/main")
        }
    }

    /**
     * Both constants are passed unchanged to every ActionPrompt call as its last two arguments.
     */
    companion object {
        private const val PROMPT_MASK_FLAGS = 805306416
        private const val PROMPT_MASK_DEFAULTS = 508
    }
}
