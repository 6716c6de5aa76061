/*
 * Packs many small Compose bodies and one plain callback into a single two-argument function
 * object. The constructor stores an integer id and four untyped slots, and invoke switches on that
 * id to decide how each slot is cast and used. Most branches treat the first argument as the
 * composer and the second as change flags, then either skip or emit a button, row, panel or
 * animated box. Branch 5 is not composable: it takes a stop and a boolean and publishes a
 * selection into a state holder. The slots carry no types, so each creator must store exactly the
 * objects the chosen branch casts them to.
 */
package app.trip.ui

import actions.ConfirmAction
import actions.ItemLabel
import android.content.res.Resources
import androidx.compose.foundation.layout.LayoutWeightElement
import canvas.CanvasItemAction
import canvaslist.CanvasListController
import canvaslist.CanvasListState
import canvaslist.CanvasLists
import collab.CollabComposables
import app.collab.CollabViewModel
import collab.RemoveMemberAction
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.core.shared.XpCollabMember
import com.ixtanor.core.shared.XpCollabProposal
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpLedgerExpense
import com.ixtanor.core.shared.XpRbStop
import components.ScreenComponents
import expense.ExpenseRows
import java.util.ArrayList
import kotlin.jvm.internal.Lambda
import ledger.LedgerState
import app.expense.ui.LedgerViewModel
import planning.PlanningEntry
import planning.PlanningState
import plans.PlanPanels
import refresh.RefreshController
import refresh.RefreshDone
import refresh.RefreshFailed
import refresh.RefreshStatus
import shared.LinkActions
import shared.PanelState
import shared.RefreshAction
import shared.RefreshComposables
import shared.SummaryActions
import shared.SummaryOptions
import shared.SummaryState
import trip.ExpenseActions
import trip.ResourceLabel
import trip.TripComposables
import trip.TripInfo
import trip.TripScreens
import trip.TripSheetController

/**
 * Holds the bodies of several composable and callback lambdas; [id] selects the one that [invoke] runs.
 */
class ScreenLambda : Lambda<Unit>, Function2<Any?, Any?, Unit> {
    /**
     * Selects the branch in invoke: 0 through 16 each have their own body, and any other value
     * falls to the else branch that draws a LinkRow.
     */
    @JvmField
    val id: Int

    /**
     * These four slots hold different objects per branch; for example, action is a picker state in
     * branch 0, a CollabViewModel in branches 8 and 9, and a coroutine scope in branch 10. A slot
     * holding the wrong type surfaces only as a ClassCastException when invoke runs.
     */
    @JvmField
    val action: Any?

    @JvmField
    val actions: Any?

    @JvmField
    val contentVisible: Any?

    @JvmField
    val mode: Any?

    constructor(
        planningState: PlanningState,
        panelState: PanelState,
        otherPanelState: PanelState,
        callback: Function0<*>,
        mask: Int,
    ) : super(2) {
        // This constructor always selects branch 12, so the slots line up with the PlanPanel call
        // there. The callback must be a Lambda subclass, or the cast throws.
        this.id = 12
        this.action = planningState
        this.actions = panelState
        this.contentVisible = otherPanelState
        this.mode = callback as Lambda<*>
    }

    /**
     * General form: the caller picks the id and must fill the slots in the order that branch reads
     * them.
     */
    constructor(action: Any?, actions: Any?, contentVisible: Any?, mode: Any?, id: Int) : super(2) {
        this.id = id
        this.action = action
        this.actions = actions
        this.contentVisible = contentVisible
        this.mode = mode
    }

    /**
     * Same as the general form except that mode is typed as a Function, as branches 4, 13 and 16
     * expect when they cast it to a function type.
     */
    constructor(
        action: Any?,
        actions: Any?,
        contentVisible: Any?,
        mode: Function<*>,
        mask: Int,
        id: Int,
    ) : super(2) {
        this.id = id
        this.action = action
        this.actions = actions
        this.contentVisible = contentVisible
        this.mode = mode
    }

    /**
     * In every branch but 5, first is the composer and second is an integer of flags; in branch 5,
     * first is an XpRbStop and second a Boolean. Branches 1, 2, 11, 12, 13, 16 and else ignore
     * second and pass on a fixed value from N.d_2.d0 instead.
     */
    override fun invoke(first: Any?, second: Any?) {
        // The sentinel compared by identity with composer.L() in branches 0 and 15; seeing it
        // means nothing is stored yet, so a new callback is built.
        val empty = N.l_2.a
        val zero = 0f
        // The base modifier that branches 3, 4, 7 to 10, 14 and 15 extend with tags, sizes or
        // layers.
        val modifier = Z.n_2.a
        when (id) {
            // Skip rule used here and in branch 15: with second = 2 or 6, second and 3 equals 2,
            // so if composer.B() is true only composer.Q() runs. With second = 1, the full body
            // runs.
            0 -> {
                val composer = first as N.p_2
                if (((second as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val pickerState = action as J.w1_2
                    val selection: Long? = pickerState.b()
                    val displayed = (pickerState.d.value as K.x_2).e
                    val modeIndex = pickerState.a()
                    // Each callback is rebuilt only when composer.f(pickerState) is true or L()
                    // returns the sentinel; otherwise the stored J.J0_2 is reused. The variant
                    // numbers 1 and 2 tell the two callbacks apart.
                    val stateChanged = composer.f(pickerState)
                    var firstCallback = composer.L()
                    if (stateChanged || firstCallback === empty) {
                        firstCallback = J.J0_2(pickerState, 1)
                        composer.g0(firstCallback)
                    }
                    val onFirst = firstCallback as Function1<*, *>
                    val stateChangedAgain = composer.f(pickerState)
                    var secondCallback = composer.L()
                    if (stateChangedAgain || secondCallback === empty) {
                        secondCallback = J.J0_2(pickerState, 2)
                        composer.g0(secondCallback)
                    }
                    val onSecond = secondCallback as Function1<*, *>
                    val stateValue = pickerState.c.value as J.y0_2
                    val colors = mode as J.x0_2
                    // The two cached callbacks, the field-supplied values and the picker's own
                    // fields all go into one J.v1_2.k call.
                    J.v1_2.k(
                        selection, displayed, modeIndex, onFirst, onSecond, actions as K.v_2, pickerState.a,
                        contentVisible as J.G0_2, stateValue, colors, composer, 0
                    )
                }
            }
            // Forwards four slots unchanged, with mode as the trailing content.
            1 -> {
                val composer = first as N.p_2
                val flags = N.d_2.d0(385)
                val content = mode as V.a_2
                J.j2_2.a(action as J.b0_2, actions as J.p4_2, contentVisible as J.r5, content, composer, flags)
            }
            // Renders the summary panel from state, options, actions and style, all taken from
            // slots.
            2 -> {
                val composer = first as N.p_2
                val flags = N.d_2.d0(1)
                val summaryActions = contentVisible as SummaryActions
                val style = mode as J.t1_2
                ScreenComponents.SummaryPanel(
                    action as SummaryState, actions as SummaryOptions, summaryActions, style, composer, flags
                )
            }
            // Builds a refresh row: an icon, a weighted column with a title and status line, and a
            // trailing button or icon. Like branches 4 and 6 to 14, it masks second with 0xb, so 2
            // and 6 can skip but 10 (0b1010) cannot.
            3 -> {
                val composer = first as N.p_2
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val spacing = 12f
                    // The numbers 16f and 12f go to c_2.k and 40f to d_2.h; 12f also sets the row
                    // arrangement spacing.
                    val rowModifier = androidx.compose.foundation.layout.d_2.h(
                        androidx.compose.foundation.layout.c_2.k(modifier, 16f, spacing), 40f, 0f, 2
                    )
                    val verticalAlignment: Z.h_2 = Z.b_2.n
                    val rowPolicy = t.m0_2.b(t.k_2.g(spacing), verticalAlignment, composer, 54)
                    val rowHash = composer.P
                    val rowLocals = composer.m()
                    val rowContent = Z.a_2.c(composer, rowModifier)
                    val nodeFactory = y0.j_2.b
                    // When composer.O_3 is true, a new node is created from nodeFactory; otherwise
                    // j0 runs. The policy, locals, hash and modifier are then applied in that
                    // order.
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(nodeFactory)
                    } else {
                        composer.j0()
                    }
                    val setPolicy = y0.j_2.f
                    N.d_2.Z(composer, rowPolicy, setPolicy)
                    val setLocals = y0.j_2.e
                    N.d_2.Z(composer, rowLocals, setLocals)
                    val setHash = y0.j_2.g
                    // The hash is written only for a new node or when the stored value differs
                    // from rowHash.
                    if (composer.O_3 || composer.L() != rowHash) {
                        m.c_2.j(rowHash, composer, rowHash, setHash)
                    }
                    val setModifier = y0.j_2.d
                    N.d_2.Z(composer, rowContent, setModifier)
                    // Builds the outlined refresh icon once and caches it.
                    var refreshIcon = Z3.d_2.k
                    // The icon lives in the static field Z3.d_2.k, so the path is built on the
                    // first call only and reused by every later invocation.
                    if (refreshIcon == null) {
                        val builder = m0.e_2("Outlined.Refresh", 24f, 24f, 24f, 24f, 0L, 0, false, 96)
                        val defaultFillType = m0.G.a
                        val black = g0.y_2.b
                        val fill = g0.Z_2(black)
                        val path = A.i0_2.f(17.65f, 6.35f)
                        path.g(16.2f, 4.9f, 14.21f, 4.0f, 12.0f, 4.0f)
                        path.h(-4.42f, 0.0f, -7.99f, 3.58f, -7.99f, 8.0f)
                        path.q(3.57f, 8.0f, 7.99f, 8.0f)
                        path.h(3.73f, 0.0f, 6.84f, -2.55f, 7.73f, -6.0f)
                        path.j(-2.08f)
                        path.h(-0.82f, 2.33f, -3.04f, 4.0f, -5.65f, 4.0f)
                        path.h(-3.31f, 0.0f, -6.0f, -2.69f, -6.0f, -6.0f)
                        path.q(2.69f, -6.0f, 6.0f, -6.0f)
                        path.h(1.66f, 0.0f, 3.14f, 0.69f, 4.22f, 1.78f)
                        path.l(13.0f, 11.0f)
                        path.j(7.0f)
                        path.t(4.0f)
                        path.m(-2.35f, 2.35f)
                        path.f()
                        m0.e_2.a(builder, path.d, fill)
                        refreshIcon = builder.b()
                        Z3.d_2.k = refreshIcon
                    }
                    // Draws the cached icon tinted with the s colour from J.Q3_2.n.
                    J.V1_2.a(refreshIcon, null, null, J.Q3_2.n(composer).s, composer, 48, 4)
                    val weight = 1f
                    // The weight must be positive or an IllegalArgumentException is thrown; values
                    // above Float.MAX_VALUE are clamped. With weight 1f the check passes and the
                    // clamp leaves 1f.
                    if (!(weight > 0.0)) {
                        val message = m.c_2.h("invalid weight ", weight, "; must be greater than zero").toString()
                        throw IllegalArgumentException(message)
                    }
                    val clampedWeight = if (weight > Float.MAX_VALUE) Float.MAX_VALUE else weight
                    val weightElement = LayoutWeightElement(clampedWeight, true)
                    // Opens the column that takes the remaining row width. It uses the same node
                    // creation and update steps as the row, and the row stays open until the final
                    // p(true).
                    val columnPolicy = t.r_2.a(t.k_2.c, Z.b_2.p, composer, 0)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnContent = Z.a_2.c(composer, weightElement)
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(nodeFactory)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, columnPolicy, setPolicy)
                    N.d_2.Z(composer, columnLocals, setLocals)
                    if (composer.O_3 || composer.L() != columnHash) {
                        m.c_2.j(columnHash, composer, columnHash, setHash)
                    }
                    N.d_2.Z(composer, columnContent, setModifier)
                    // Title text comes from a string resource; the rest of the arguments are
                    // defaults except the style.
                    J.k5.b(
                        g4.b_2.i0(2131624845, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                        J.Q3_2.p(composer).j, composer, 0, 0, 65534
                    )
                    // action holds the refresh status state and actions holds the Boolean
                    // refreshing flag.
                    val statusState: N.W0_2 = action as N.b0_2
                    val status = statusState.value as RefreshStatus
                    val failed = status is RefreshFailed
                    val refreshing = actions as N.b0_2
                    // Status line: failure, refreshing, done, or nothing.
                    if (failed) {
                        composer.W(1181065173)
                        // The failure's reason is passed as the single format argument of the
                        // resource string.
                        val text = g4.b_2.j0(2131624854, arrayOf<Any?>((status as RefreshFailed).failure.reason), composer)
                        val style = J.Q3_2.p(composer).l
                        J.k5.b(
                            text, null, J.Q3_2.n(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, style,
                            composer, 0, 0, 65530
                        )
                        composer.p(false)
                    } else if (refreshing.value as Boolean) {
                        composer.W(1181065417)
                        val text = g4.b_2.i0(2131624847, composer)
                        val style = J.Q3_2.p(composer).l
                        J.k5.b(
                            text, null, J.Q3_2.n(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, style,
                            composer, 0, 0, 65530
                        )
                        composer.p(false)
                    } else if (status is RefreshDone) {
                        composer.W(1181065655)
                        val text = g4.b_2.i0(2131624855, composer)
                        val style = J.Q3_2.p(composer).l
                        J.k5.b(
                            text, null, J.Q3_2.n(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, style,
                            composer, 0, 0, 65530
                        )
                        composer.p(false)
                    } else {
                        composer.W(1181065823)
                        composer.p(false)
                    }
                    // Closes the weighted column; the trailing element below belongs to the row.
                    composer.p(true)
                    // The status is read from the state again here rather than reusing the earlier
                    // local.
                    if ((statusState.value as RefreshStatus) is RefreshFailed) {
                        composer.W(2046688773)
                        val scope = contentVisible as N3.d_2
                        val controller = mode as RefreshController
                        // On failure, a button whose action is RefreshAction built from the scope,
                        // the refreshing flag and the controller replaces the trailing icon.
                        Z2.j_2.a(
                            RefreshAction(scope, refreshing, controller, 1), null, false, false, null, null,
                            RefreshComposables.refreshButtonContent, composer, 1572864, 62
                        )
                        composer.p(false)
                    } else {
                        composer.W(2046688901)
                        J.V1_2.a(ScreenComponents.trailingIcon(), null, null, J.Q3_2.n(composer).s, composer, 48, 4)
                        composer.p(false)
                    }
                    // Closes the row opened at the top of this branch.
                    composer.p(true)
                }
            }
            // A close button, tagged "nav.close", with contentVisible as its click handler.
            4 -> {
                val composer = first as N.p_2
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else if ((action as String?) != null && (actions as Pair<*, *>?) == null) {
                    val closeModifier = androidx.compose.ui.platform.a_2.a(modifier, "nav.close")
                    val resources = mode as Resources
                    // The label composable is built from ResourceLabel over the Resources in mode.
                    val label = V.b_2.c(580333676, composer, ResourceLabel(resources, 1))
                    J.Q3_2.i(
                        contentVisible as Function0<*>, closeModifier, false, null, null, null, label, composer,
                        805306416, 508
                    )
                }
            }
            // Plain callback for a stop and a Boolean; no composer is involved.
            5 -> {
                val stop = first as XpRbStop
                val checked = second as Boolean
                var occurrenceId = stop.occurrenceId
                // A null or blank occurrence id, or a public canvas in action, leaves everything
                // unchanged. For example, id "x" with a private or null canvas gets through.
                if (occurrenceId != null) {
                    // Blank occurrences and occurrences of public canvases are not opened.
                    if (!occurrenceId.isBlank()) {
                        val canvas = action as XpCanvas?
                        if (canvas != null && canvas.isPublic) {
                            occurrenceId = null
                        }
                    } else {
                        occurrenceId = null
                    }
                    // The flag is cleared and the sheet hidden before the Pair(id, checked)
                    // selection is written into the state in mode.
                    if (occurrenceId != null) {
                        TripScreens.setFlag(contentVisible as N.b0_2, false)
                        (actions as TripSheetController).hide()
                        val selection = Pair(occurrenceId, checked)
                        (mode as N.b0_2).value = selection
                    }
                }
            }
            // Confirm button whose ConfirmAction variant 9 gets the canvas, visibility state, text
            // and sheet controller.
            6 -> {
                val composer = first as N.p_2
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val visible = actions as N.b0_2
                    val text = contentVisible as String
                    val controller = mode as TripSheetController
                    val canvas = action as XpCanvas
                    J.Q3_2.i(
                        ConfirmAction(canvas, visible, text, controller, 9), null, false, null, null, null,
                        TripComposables.canvasConfirmLabel, composer, 805306368, 510
                    )
                }
            }
            // Confirm button for the start date, tagged "trip.startdate.confirm"; ConfirmAction
            // variant 11 receives the picker state, text, controller and visibility state in that
            // order.
            7 -> {
                val composer = first as N.p_2
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val pickerState = action as J.w1_2
                    val controller = contentVisible as TripSheetController
                    val visible = mode as N.b0_2
                    val text = actions as String
                    J.Q3_2.i(
                        ConfirmAction(pickerState, text, controller, visible, 11),
                        androidx.compose.ui.platform.a_2.a(modifier, "trip.startdate.confirm"), false, null, null,
                        null, TripComposables.startDateConfirmLabel, composer, 805306416, 508
                    )
                }
            }
            // Remove-member confirm, tagged "collab.remove.confirm"; RemoveMemberAction gets the
            // scope, view model, member and visibility state.
            8 -> {
                val composer = first as N.p_2
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val scope = actions as N3.d_2
                    val member = contentVisible as XpCollabMember
                    val visible = mode as N.b0_2
                    val viewModel = action as CollabViewModel
                    // The third argument is !viewModel.isBusy() here and in branch 9, whereas the
                    // other confirm branches pass false.
                    J.Q3_2.i(
                        RemoveMemberAction(scope, viewModel, member, visible),
                        androidx.compose.ui.platform.a_2.a(modifier, "collab.remove.confirm"), !viewModel.isBusy(),
                        null, null, null, CollabComposables.removeConfirmLabel, composer, 805306416, 504
                    )
                }
            }
            // Leave confirm, tagged "collab.leave.confirm", using ConfirmAction variant 13 with
            // the trip info.
            9 -> {
                val composer = first as N.p_2
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val scope = actions as N3.d_2
                    val tripInfo = contentVisible as TripInfo
                    val visible = mode as N.b0_2
                    val viewModel = action as CollabViewModel
                    J.Q3_2.i(
                        ConfirmAction(scope, viewModel, tripInfo, visible, 13),
                        androidx.compose.ui.platform.a_2.a(modifier, "collab.leave.confirm"), !viewModel.isBusy(),
                        null, null, null, CollabComposables.leaveConfirmLabel, composer, 805306416, 504
                    )
                }
            }
            // Proposal-dismiss confirm, tagged "collab.proposal.dismiss.confirm", using
            // ConfirmAction variant 14; note that the slot order differs from branches 8 and 9.
            10 -> {
                val composer = first as N.p_2
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val scope = action as N3.d_2
                    val visible = actions as N.b0_2
                    val viewModel = contentVisible as CollabViewModel
                    val proposal = mode as XpCollabProposal
                    J.Q3_2.i(
                        ConfirmAction(scope, visible, viewModel, proposal, 14),
                        androidx.compose.ui.platform.a_2.a(modifier, "collab.proposal.dismiss.confirm"), false,
                        null, null, null, CollabComposables.dismissConfirmLabel, composer, 805306416, 508
                    )
                }
            }
            // Draws one expense row from the expense, ledger, view model and actions in the slots.
            11 -> {
                val composer = first as N.p_2
                val flags = N.d_2.d0(585)
                val expenseActions = mode as ExpenseActions
                ExpenseRows.ExpenseRow(
                    action as XpLedgerExpense, actions as XpLedger, contentVisible as LedgerViewModel,
                    expenseActions, composer, flags
                )
            }
            // Reached through the first constructor; the callback slot is cast to Lambda and then
            // to Function0 for PlanPanel.
            12 -> {
                val composer = first as N.p_2
                val flags = N.d_2.d0(9)
                val otherPanelState = contentVisible as PanelState
                val callback = mode as Lambda<*>
                PlanPanels.PlanPanel(
                    action as PlanningState, actions as PanelState, otherPanelState, callback as Function0<*>,
                    composer, flags
                )
            }
            // Draws an entry row keyed by the String in action.
            13 -> {
                val composer = first as N.p_2
                val flags = N.d_2.d0(3073)
                val ledgerState = contentVisible as LedgerState
                val entry = actions as PlanningEntry
                ScreenComponents.EntryRow(action as String, entry, ledgerState, mode as Function0<*>, composer, flags)
            }
            // Draws a column with one full-width button per canvas list item; an empty list gives
            // a column with no children.
            14 -> {
                val composer = first as N.p_2
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val columnPolicy = t.r_2.a(t.k_2.c, Z.b_2.p, composer, 0)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnContent = Z.a_2.c(composer, modifier)
                    val nodeFactory = y0.j_2.b
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(nodeFactory)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, columnPolicy, y0.j_2.f)
                    N.d_2.Z(composer, columnLocals, y0.j_2.e)
                    val setHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != columnHash) {
                        m.c_2.j(columnHash, composer, columnHash, setHash)
                    }
                    N.d_2.Z(composer, columnContent, y0.j_2.d)
                    // The loop sits inside a group with its own key, closed by p(false) before the
                    // column is closed by p(true).
                    composer.W(-310281186)
                    @Suppress("UNCHECKED_CAST")
                    val items = (action as CanvasListState).items as ArrayList<XpCanvasListItem>
                    for (item in items) {
                        // Each item's click action combines the selected item in actions, the
                        // controller and that item. Its label uses ItemLabel variant 17 with the
                        // text in mode.
                        val controller = contentVisible as CanvasListController
                        val selectedItem = actions as XpCanvasListItem?
                        val onClick = CanvasItemAction(selectedItem, controller, item, 2)
                        val fullWidth = androidx.compose.foundation.layout.d_2.d(modifier, 1f)
                        val text = mode as String
                        J.Q3_2.i(
                            onClick, fullWidth, false, null, null, null,
                            V.b_2.c(770704171, composer, ItemLabel(17, item, text)), composer, 805306416, 508
                        )
                    }
                    composer.p(false)
                    composer.p(true)
                }
            }
            // Fades the content in mode in or out with the transition in action; the content is
            // visible when the transition's state equals contentVisible.
            15 -> {
                val composer = first as N.p_2
                if (((second as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val animationSpec = actions as N_B2Alias
                    val specFactory = A.g1_2(23, animationSpec)
                    val converter = n.r0_2.a
                    val transition = action as n.l0_2
                    val currentState = transition.c()
                    composer.W(-438678252)
                    // Alpha is 1 when the transition's current state equals contentVisible and 0
                    // otherwise; the target alpha is worked out the same way. For example, current
                    // equal and target different animates from 1 to 0.
                    val initialAlpha = if (currentState == contentVisible) 1f else 0f
                    composer.p(false)
                    val targetState = transition.d.value
                    composer.W(-438678252)
                    val targetAlpha = if (targetState == contentVisible) 1f else zero
                    composer.p(false)
                    // The animation spec comes from the A.g1_2 factory wrapped around the spec in
                    // actions; n.r0_2.a is passed as the converter.
                    val alpha = n.o0_2.b(
                        transition, initialAlpha, targetAlpha,
                        specFactory.e(transition.f(), composer, 0) as N_B2Alias, converter, composer, 0
                    )
                    // The layer block is rebuilt only when composer.f(alpha) is true or nothing is
                    // stored yet, so it follows the animated alpha.
                    val alphaChanged = composer.f(alpha)
                    var layerBlock = composer.L()
                    if (alphaChanged || layerBlock === empty) {
                        layerBlock = K.U_2(alpha, 1)
                        composer.g0(layerBlock)
                    }
                    val layered = androidx.compose.ui.graphics.a_2.a(modifier, layerBlock as Function1<*, *>)
                    val boxPolicy = t.o_2.e(Z.b_2.d, false)
                    val boxHash = composer.P
                    val boxLocals = composer.m()
                    val boxContent = Z.a_2.c(composer, layered)
                    val nodeFactory = y0.j_2.b
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(nodeFactory)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, boxPolicy, y0.j_2.f)
                    N.d_2.Z(composer, boxLocals, y0.j_2.e)
                    val setHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != boxHash) {
                        m.c_2.j(boxHash, composer, boxHash, setHash)
                    }
                    // After the box modifier is set, the content lambda in mode runs with
                    // contentVisible as its argument.
                    N.d_2.Z(composer, boxContent, y0.j_2.d)
                    (mode as V.a_2).e(contentVisible, composer, 0)
                    composer.p(true)
                }
            }
            // Passes the four slots unchanged to a1.g_2.b.
            16 -> {
                val composer = first as N.p_2
                val flags = N.d_2.d0(1)
                a1.g_2.b(
                    action as F3.g_2, actions as Z.q_2, contentVisible as w.J_2, mode as Function2<*, *, *>,
                    composer, flags
                )
            }
            else -> {
                // Any id outside 0 to 16 lands here and draws a LinkRow.
                val composer = first as N.p_2
                val flags = N.d_2.d0(9)
                val linkActions = mode as LinkActions
                val text = actions as String
                val rowModifier = contentVisible as Z.q_2
                CanvasLists.LinkRow(action as x1.A_2, text, rowModifier, linkActions, composer, flags)
            }
        }
    }
}

/**
 * Short name for n.B_2, used by the casts in branch 15.
 */
private typealias N_B2Alias = n.B_2
