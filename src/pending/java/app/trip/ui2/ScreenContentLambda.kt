/*
 * A two-argument composable body that takes a composer and changed flags and renders one of four
 * contents chosen by kind. Kind 0 is a website update dialog card, 1 an expense editor form, 2 a
 * column of three leave prompts for an expense draft, and any other kind one animated child inside
 * a content transition. The seven constructor slots are untyped and reused per kind, and invoke
 * casts them back as each branch needs. Most branches cache callbacks in composer slots through
 * rememberedValue, so the order of those reads must stay the same between recompositions.
 */
package app.trip.ui2

import android.view.View
import androidx.compose.animation.AnimatedContentTransitionScopeImpl
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Transition
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Constraints
import app.expense.ui.ExpenseDraftModel
import app.expense.ui.ExpenseSelectionHandler
import app.expense.ui.LedgerKeys
import app.expense.ui.LoadExpenseCoroutine
import app.ledger.ui.LedgerUiHelpers
import app.trip.ui.ActionPrompt
import app.trip.ui.AppCard
import app.trip.ui.LocalAppTheme
import app.ui.AnimatedItemContent
import app.ui.CanvasLambda
import app.ui.ClickAction
import app.ui.DialogContentLambda
import app.ui.MeasureLambda
import app.trip.ui2.PromptActions
import app.ui.lambdas.DisposePredicate
import app.ui.layout.arrangementCenter
import app.ui.layout.rowLayout
import app.ui.shape.shapeFor
import app.ui.state.TargetStatePredicate
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class ScreenContentLambda(
    private val state: Any?,
    private val values: Any?,
    private val target: Any?,
    private val valueState: Any?,
    private val scope: Any?,
    private val callback: Function<*>,
    private val kind: Int,
) : Lambda<Unit>(2),
    Function2<Any?, Any?, Unit> {
    /**
     * flags is accepted but not stored. This constructor always sets kind to 1 and keeps the
     * arguments in declaration order.
     */
    constructor(
        draft: ExpenseDraftModel,
        items: List<*>,
        target: State<*>,
        selection: ExpenseSelectionHandler,
        loader: LoadExpenseCoroutine,
        onSelect: ExpenseSelectionHandler,
        flags: Int,
    ) : this(draft, items, target, selection, loader, onSelect, 1)

    /**
     * p1 is always cast to Composer and p2 to Number in every branch, so callers must pass them in
     * that order.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ) {
        when (kind) {
            0 -> {
                val composer = p1 as Composer
                // When the masked flags equal 2 and the composer is skipping, the whole group is
                // skipped and the card is not emitted again.
                if ((p2 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val shape = shapeFor(28)
                    // The container color is read from the theme composition local, so a theme
                    // change recomposes this card.
                    val containerColor = composer.consume(LocalAppTheme).surface
                    val dialogState = state as UpdateDialogState
                    val openState = valueState as MutableState<*>
                    // The draw lambda gets the dialog state, a BooleanArray, a View and the open
                    // state. The test tag lets UI tests find the card.
                    val modifier =
                        Modifier
                            .fillMaxWidth(1.0f)
                            .testTag("website.update.dialog")
                            .drawWithContent(
                                CanvasLambda(
                                    dialogState,
                                    values as BooleanArray,
                                    target as View,
                                    openState,
                                    2,
                                ),
                            )
                    val controller = scope as UpdateDialogController
                    val event = callback as UpdateDialogCallback
                    // The content is wrapped in composableLambda under a fixed key, so its group
                    // identity stays stable across recompositions.
                    AppCard(
                        modifier = modifier,
                        shape = shape,
                        containerColor = containerColor,
                        content =
                            composableLambda(
                                composer,
                                1243635869,
                                true,
                                DialogContentLambda(dialogState, controller, event, 6),
                            ),
                        composer = composer,
                        i = 12582912,
                        i1 = 120,
                    )
                }
            }

            1 -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()
                // This branch never checks composer.skipping. It always calls the form, passing a
                // fixed value run through updateChangedFlags rather than p2.
                val replace = updateChangedFlags(32841)
                val sentence = scope as LoadExpenseCoroutine
                val code = callback as ExpenseSelectionHandler
                // The slots are passed in the order the secondary constructor stored them: draft,
                // items, target state, selection, loader, then onSelect.
                LedgerUiHelpers.showExpenseEditorForm(
                    state as ExpenseDraftModel,
                    values as List<*>,
                    target as State<*>,
                    valueState as ExpenseSelectionHandler,
                    sentence,
                    code,
                    composer,
                    replace,
                )
            }

            2 -> {
                val composer = p1 as Composer
                if ((p2 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Column node holding the edit, keep and discard actions
                    val companion = Modifier.Companion
                    val columnModifier = companion.fillMaxWidth(1.0f)
                    // The returned measure policy, center arrangement with start alignment, is set
                    // on the node created below.
                    val arrangement =
                        rowLayout(
                            arrangementCenter,
                            Alignment.Companion.Start,
                            composer,
                            0,
                        )
                    val compoundKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(columnModifier)
                    val constructor = ComposeUiNode.Constructor
                    // A node is created on first insertion and reused after that. The matching
                    // endNode closes this branch, so the three prompts in between become its
                    // children.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(arrangement, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The composite key hash is remembered and applied only on insert or when it
                    // differs, which avoids repeated apply calls.
                    if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                        composer.updateRememberedValue(compoundKeyHash)
                        composer.apply(compoundKeyHash, setCompositeKeyHash)
                    }
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    val draft = state as ExpenseDraftModel
                    // Each prompt is disabled while the draft is submitting. isSubmitting is read
                    // separately for each prompt.
                    val enabled = !draft.isSubmitting()
                    val testTag =
                        companion
                            .fillMaxWidth(1.0f)
                            .testTag("expense.leave.edit")
                    // Each remembered callback sits in its own replace group, so its slot lookup
                    // lines up on every recomposition.
                    composer.startReplaceGroup(68042224)
                    var rememberedValue = composer.rememberedValue()
                    val empty = Composer.Empty
                    val openState = valueState as MutableState<*>
                    // The edit callback is built only when the slot is empty, so it keeps the
                    // openState it was first created with.
                    if (rememberedValue == empty) {
                        rememberedValue = PromptActions(openState, 19)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    val onEdit = rememberedValue as Function0<Unit>
                    composer.endReplaceGroup()
                    ActionPrompt(
                        onConfirm = onEdit,
                        modifier = testTag,
                        enabled = enabled,
                        content = null,
                        confirmContent = null,
                        dismissContent = null,
                        label = LedgerKeys.editLabel,
                        composer = composer,
                        i = 805306422,
                        i1 = 504,
                    )
                    val enabled2 = !draft.isSubmitting()
                    val testTag2 =
                        companion
                            .fillMaxWidth(1.0f)
                            .testTag("expense.leave.keep")
                    composer.startReplaceGroup(68042536)
                    val keepHandler = values as ExpenseSelectionHandler
                    // Using or, not ||, makes both changed calls run every time. This keeps the
                    // composer's slot use the same on each pass.
                    val invalidKeep = composer.changed(keepHandler)
                    val selectionHandler = target as ExpenseSelectionHandler
                    val invalid = invalidKeep or composer.changed(selectionHandler)
                    var rememberedValue2 = composer.rememberedValue()
                    // The keep callback is rebuilt when either handler instance changes, or on
                    // first composition.
                    if (invalid || rememberedValue2 == empty) {
                        rememberedValue2 = ClickAction(keepHandler, selectionHandler, openState, 20)
                        composer.updateRememberedValue(rememberedValue2)
                    }
                    val onKeep = rememberedValue2 as Function0<Unit>
                    composer.endReplaceGroup()
                    ActionPrompt(
                        onConfirm = onKeep,
                        modifier = testTag2,
                        enabled = enabled2,
                        content = null,
                        confirmContent = null,
                        dismissContent = null,
                        label = LedgerKeys.keepLabel,
                        composer = composer,
                        i = 805306416,
                        i1 = 504,
                    )
                    val enabled3 = !draft.isSubmitting()
                    val testTag3 =
                        companion
                            .fillMaxWidth(1.0f)
                            .testTag("expense.leave.discard")
                    val coroutineScope = scope as CoroutineScope
                    val loader = callback as LoadExpenseCoroutine
                    // The discard callback is not remembered and is built again on every
                    // recomposition that reaches this line.
                    ActionPrompt(
                        onConfirm = ClickAction(coroutineScope, loader, selectionHandler, 21),
                        modifier = testTag3,
                        enabled = enabled3,
                        content = null,
                        confirmContent = null,
                        dismissContent = null,
                        label = LedgerKeys.discardLabel,
                        composer = composer,
                        i = 805306416,
                        i1 = 504,
                    )
                    composer.endNode()
                }
            }

            else -> {
                val composer = p1 as Composer
                // Here the flags are masked with 3. The group is skipped only when the result is 2
                // and the composer is skipping.
                if ((p2 as Number).toInt() and 3 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    var rememberedValue = composer.rememberedValue()
                    val empty = Composer.Empty
                    val transitionSpec = target as Function1<Any?, Any?>
                    if (rememberedValue == empty) {
                        // The content transform comes from applying the transition spec to
                        // valueState. It is computed once and then reused from the slot.
                        rememberedValue = transitionSpec(valueState) as ContentTransform
                        composer.updateRememberedValue(rememberedValue)
                    }
                    val contentTransform = rememberedValue as ContentTransform
                    val transition = state as Transition<Any?>
                    val segmentTarget = transition.segment.targetState
                    // The exit is recomputed only when this comparison changes. If the segment
                    // targets this child's value, the child is the one appearing and gets
                    // ExitTransition.None. Otherwise it uses the spec's initialContentExit.
                    val changed = composer.changed(segmentTarget == values)
                    var rememberedValue2 = composer.rememberedValue()
                    if (changed || rememberedValue2 == empty) {
                        rememberedValue2 =
                            if (transition.segment.targetState == values) {
                                ExitTransition.None
                            } else {
                                (transitionSpec(valueState) as ContentTransform).initialContentExit
                            }
                        composer.updateRememberedValue(rememberedValue2)
                    }
                    val exit = rememberedValue2 as ExitTransition
                    var rememberedValue3 = composer.rememberedValue()
                    // ChildData is created once, with isTarget set from the current target state.
                    // Its flag is overwritten further down on every pass.
                    if (rememberedValue3 == empty) {
                        rememberedValue3 =
                            AnimatedContentTransitionScopeImpl.ChildData(values == transition.targetState)
                        composer.updateRememberedValue(rememberedValue3)
                    }
                    val childData = rememberedValue3 as AnimatedContentTransitionScopeImpl.ChildData
                    val enter = contentTransform.targetContentEnter
                    val changed2 = composer.changedInstance(contentTransform)
                    var rememberedValue4 = composer.rememberedValue()
                    if (changed2 || rememberedValue4 == empty) {
                        // The layout lambda is rebuilt only when the content transform instance
                        // changes.
                        rememberedValue4 = MeasureLambda(21, contentTransform)
                        composer.updateRememberedValue(rememberedValue4)
                    }
                    val layoutOf =
                        Modifier.Companion.layout(
                            rememberedValue4 as MeasureScope.(Measurable, Constraints) -> MeasureResult,
                        )
                    // This is set on every pass, because the remembered object's first value goes
                    // stale once the transition's target state changes.
                    childData.isTarget = values == transition.targetState
                    val then = layoutOf.then(childData)
                    val changed3 = composer.changedInstance(values)
                    var rememberedValue5 = composer.rememberedValue()
                    if (changed3 || rememberedValue5 == empty) {
                        // The visibility predicate is rebuilt when the values instance changes, so
                        // it always tests against the current value.
                        rememberedValue5 = TargetStatePredicate(1, values)
                        composer.updateRememberedValue(rememberedValue5)
                    }
                    val visible = rememberedValue5 as Function1<*, *>
                    val changed4 = composer.changed(exit)
                    var rememberedValue6 = composer.rememberedValue()
                    if (changed4 || rememberedValue6 == empty) {
                        // The dispose predicate is rebuilt when the exit transition changes, so it
                        // always sees the current exit.
                        rememberedValue6 = DisposePredicate(6, exit)
                        composer.updateRememberedValue(rememberedValue6)
                    }
                    val shouldDispose = rememberedValue6 as Function2<*, *, *>
                    val visibleContent = scope as SnapshotStateList<*>
                    val content = callback as ComposableLambda
                    // The transition, visibility predicate, child modifier, enter and exit
                    // transitions and dispose predicate go to the animation library routine. The
                    // item content is wrapped as a composable lambda under a fixed key and draws
                    // the visible content list for values.
                    androidx.compose.animation.a_2.a(
                        transition,
                        visible,
                        then,
                        enter,
                        exit,
                        shouldDispose,
                        composableLambda(
                            composer,
                            -616195562,
                            true,
                            AnimatedItemContent(visibleContent, values, valueState, content, 19),
                        ),
                        composer,
                        12582912,
                    )
                }
            }
        }
        return Unit
    }
}
