/*
 * Implements a four-argument composable lambda whose behaviour is chosen by `variant` and whose
 * five untyped fields are cast in `invoke` according to that variant. Variant 1 draws the
 * original-article pane of a public canvas. That pane is a column holding a toolbar row, with a
 * close button and an optional layout toggle, above a box that shows the article. Any other
 * variant draws one row of the travel-target list, picked by index, with a remembered localized
 * update time and a selection mark. Each call emits nodes through the passed composer.
 */
package app.trip.ui2

import actions.ActivityCallback
import actions.GroupClosers
import android.content.res.Resources
import androidx.compose.foundation.layout.FillElement
import app.jalvenor.LayoutToggleAction
import app.jalvenor.LayoutToggleIcon
import app.jalvenor.JalvenorSlots
import app.jalvenor.JalvenorViewModel
import app.jalvenor.TargetSelectAction
import app.ui.ThemeLocals
import article.OriginalArticleView
import com.ixtanor.core.shared.NetworkMonitor
import com.ixtanor.core.shared.XpArticleTravelTarget
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.core.shared.localNetworkSnapshots
import com.ixtanor.ui.MainActivity
import composing.ComposerHelpers
import consent.ConsentScreen
import coroutines.TaskScope
import layout.Arrangements
import layout.BoxPolicies
import layout.ColumnPolicies
import layout.LayoutModifiers
import layout.RowPolicies
import modifier.Alignments
import modifier.Modifiers
import modifier.RootModifier
import nodes.NodeOps
import roadbooks.TravelTargetHandler
import roadbooks.TravelTargetState
import runtime.ArticleCallback
import runtime.GroupComposer
import runtime.MutableValue
import runtime.Remembered
import runtime.RuntimeOps
import screen.SessionEffects
import selection.SelectableNode
import semantics.SemanticRole
import slots.ComposableSlots
import widgets.IconButtons
import widgets.ListRows
import widgets.MainContentLambda
import widgets.SelectionMark
import widgets.TargetHeadline
import widgets.TextLambda
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Each variant reads the five fields differently. Variant 0: items is the session, state the
 * consent, host the activity, label the task scope, resources the registration context. Variant 1:
 * state is the jalvenor model, items the session, host the layout callback, label the title,
 * resources the layout value. Any other variant: items is the target list, state the travel state,
 * host the locale, label the handler, resources the Resources.
 */
class CanvasContentLambda : (Any?, Any?, Any?, Any?) -> Any? {
    /**
     * 1 selects the original-article pane; any other value selects the travel-target row.
     */
    val variant: Int
    val state: Any?
    val items: Any?
    val host: Any?
    val label: Any?
    val resources: Any?

    constructor(
        jalvenorVm: JalvenorViewModel,
        session: PlanViewModel?,
        onLayoutChange: Function1<*, *>,
        title: String,
        layoutState: MutableValue<*>,
    ) {
        // The typed constructor fixes variant 1 and stores its arguments in the slots that the
        // variant-1 branch of invoke casts them from.
        variant = 1
        state = jalvenorVm
        items = session
        host = onLayoutChange
        label = title
        resources = layoutState
    }

    /**
     * Stores every value as given; the caller must place each value in the slot that invoke casts
     * for that variant, or invoke throws ClassCastException.
     */
    constructor(items: Any?, state: Any?, host: Any?, label: Any?, resources: Any?, variant: Int) {
        this.variant = variant
        this.items = items
        this.state = state
        this.host = host
        this.label = label
        this.resources = resources
    }

    /**
     * For variant 1, the arguments are canToggle, fullLayout, the composer and the changed flags;
     * otherwise they are the lazy item scope, the item index, the composer and the changed flags.
     */
    override fun invoke(a: Any?, b: Any?, c: Any?, d: Any?): Any? {
        when (variant) {
            1 -> {
                val canToggle = a as Boolean
                val fullLayout = b as Boolean
                val composer = c as GroupComposer
                val changed = (d as Number).toInt()
                // The composer is asked about a parameter only when its bits in `changed` are
                // clear, giving 4 if it changed and 2 if not; otherwise the caller's bits are
                // kept.
                val dirty = if ((changed and 0xe) == 0) (if (composer.changed(canToggle)) 4 else 2) or changed else changed
                val dirtyAll = if ((changed and 0x70) == 0) dirty or (if (composer.changed(fullLayout)) 32 else 16) else dirty
                // For example, changed = 146 keeps dirtyAll at 146, and 146 and 0x2db is 146, so
                // the pane is skipped while the composer is skipping. With changed = 0 and nothing
                // changed, dirtyAll is 18, so the pane is never skipped.
                if ((dirtyAll and 0x2db) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val jalvenorVm = state as JalvenorViewModel
                    val originalArticle = jalvenorVm.originalArticle.value
                    // The owner is null unless the canvas is public; then nothing is emitted,
                    // because both the session and the owner are needed.
                    val owner = if (jalvenorVm.isPublicCanvas) originalArticle else null
                    val session = items as PlanViewModel?
                    if (session != null && owner != null) {
                        // The movable group is keyed by the owner joined with the session's
                        // content key, so the pane's content is identified by that pair rather
                        // than by its position.
                        composer.startMovableGroup(-630013169, composer.joinKey(owner, session.contentKey()))
                        val modifier = RootModifier
                        val fill: FillElement = androidx.compose.foundation.layout.d_2.c

                        // Column holding the toolbar row and the article
                        val columnPolicy = ColumnPolicies.columnPolicy(Arrangements.columnTop, Alignments.columnStart, composer, 0)
                        val columnHash = composer.compoundKeyHash
                        val columnLocals = composer.currentLocals()
                        val columnModifier = Modifiers.materialize(composer, fill)
                        val factory = NodeOps.factory
                        // Each layout node follows the same order: create it from the factory
                        // while inserting or reuse the existing node, then set its policy, locals,
                        // key hash and modifier.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        val setPolicy = NodeOps.setPolicy
                        RuntimeOps.setNode(composer, columnPolicy, setPolicy)
                        val setLocals = NodeOps.setLocals
                        RuntimeOps.setNode(composer, columnLocals, setLocals)
                        val setKeyHash = NodeOps.setKeyHash
                        // The key hash is written only on insert or when the remembered hash
                        // differs, so an unchanged recomposition does not rewrite it.
                        if (composer.inserting || composer.rememberedValue() != columnHash) {
                            ComposerHelpers.updateKeyHash(columnHash, composer, columnHash, setKeyHash)
                        }
                        val setModifier = NodeOps.setModifier
                        RuntimeOps.setNode(composer, columnModifier, setModifier)

                        // Toolbar row with the close and layout buttons
                        val rowModifier = androidx.compose.foundation.layout.d_2.d(modifier, 1.0f)
                        val rowAlignment = Alignments.rowCentered
                        val rowPolicy = RowPolicies.rowPolicy(Arrangements.rowSpread, rowAlignment, composer, 54)
                        val rowHash = composer.compoundKeyHash
                        val rowLocals = composer.currentLocals()
                        val rowMaterialized = Modifiers.materialize(composer, rowModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        RuntimeOps.setNode(composer, rowPolicy, setPolicy)
                        RuntimeOps.setNode(composer, rowLocals, setLocals)
                        if (composer.inserting || composer.rememberedValue() != rowHash) {
                            ComposerHelpers.updateKeyHash(rowHash, composer, rowHash, setKeyHash)
                        }
                        RuntimeOps.setNode(composer, rowMaterialized, setModifier)
                        val buttonSize = 48f
                        // The close button calls dismissOriginalArticle, is 48 wide and carries
                        // the tag "canvas.original.close".
                        IconButtons.iconButton(
                            jalvenorVm::dismissOriginalArticle,
                            androidx.compose.ui.platform.a_2.a(
                                androidx.compose.foundation.layout.d_2.h(modifier, buttonSize, 0.0f, 2),
                                "canvas.original.close",
                            ),
                            false,
                            null,
                            null,
                            null,
                            JalvenorSlots.closeIcon,
                            composer,
                            805306416,
                            508,
                        )
                        // The replace group wraps the optional toggle so that the group structure
                        // stays the same whether canToggle is true or false; it is closed by the
                        // endGroup(false) below.
                        composer.startReplaceGroup(-596120259)
                        val title = label as String
                        // The toggle appears only when canToggle is true. Its action gets
                        // fullLayout, the view model, the session, the host callback, the title
                        // and the layout value, and its tag switches between "full" and "split"
                        // with fullLayout.
                        if (canToggle) {
                            IconButtons.iconButton(
                                LayoutToggleAction(
                                    fullLayout,
                                    jalvenorVm,
                                    session,
                                    host as Function1<*, *>,
                                    title,
                                    resources as MutableValue<*>,
                                ),
                                androidx.compose.ui.platform.a_2.a(
                                    androidx.compose.foundation.layout.d_2.h(modifier, buttonSize, 0.0f, 2),
                                    if (fullLayout) "canvas.original.full" else "canvas.original.split",
                                ),
                                false,
                                null,
                                null,
                                null,
                                ComposableSlots.slot(1487616943, composer, LayoutToggleIcon(fullLayout, 0)),
                                composer,
                                805306368,
                                508,
                            )
                        }
                        composer.endGroup(false)
                        // Ends the toolbar row's node, so the box that follows becomes the
                        // column's next child and not a child of the row.
                        composer.endGroup(true)

                        // Box holding the article itself
                        val boxModifier = LayoutModifiers.remainingSpace(modifier)
                        val boxPolicy = BoxPolicies.boxPolicy(Alignments.boxStart, false)
                        val boxHash = composer.compoundKeyHash
                        val boxLocals = composer.currentLocals()
                        val boxMaterialized = Modifiers.materialize(composer, boxModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        RuntimeOps.setNode(composer, boxPolicy, setPolicy)
                        RuntimeOps.setNode(composer, boxLocals, setLocals)
                        if (composer.inserting || composer.rememberedValue() != boxHash) {
                            ComposerHelpers.updateKeyHash(boxHash, composer, boxHash, setKeyHash)
                        }
                        RuntimeOps.setNode(composer, boxMaterialized, setModifier)
                        // Shows the article with the session, the title, a back callback, the
                        // article state and an ArticleCallback bound to the view model and the
                        // owner.
                        OriginalArticleView.show(
                            session,
                            title,
                            jalvenorVm::backFromOriginalArticle,
                            jalvenorVm.articleState,
                            ArticleCallback(10, jalvenorVm, owner),
                            composer,
                            4104,
                            0,
                        )
                        // Closes the box and column nodes that are still open after the article.
                        GroupClosers.closeNodes(composer, true, true, false)
                    }
                }
            }
            else -> {
                // This branch draws one row of the travel-target list; `index` selects the target
                // from `items`.
                val itemScope = a as androidx.compose.foundation.lazy.a_2
                val index = (b as Number).toInt()
                val composer = c as GroupComposer
                val changed = (d as Number).toInt()
                // The item scope is compared by instance and the index by value; each comparison
                // runs only when the caller's bits for it are clear.
                val dirty = if ((changed and 6) == 0) (if (composer.changedInstance(itemScope)) 4 else 2) or changed else changed
                val dirtyAll = if ((changed and 0x30) == 0) dirty or (if (composer.changed(index)) 32 else 16) else dirty
                // For example, changed = 130 leaves its own bits for the scope, then adds 16 for
                // an unchanged index, giving 146; 146 and 0x93 is 146, so the row is skipped while
                // skipping. Without the caller's 128 bit the row is never skipped.
                if ((dirtyAll and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Throws if the index is outside the target list.
                    val target = (items as List<*>)[index] as XpArticleTravelTarget
                    composer.startReplaceGroup(-6612553)
                    val travel = state as TravelTargetState
                    val canvasId = target.canvasId
                    // The row is marked selected when the travel state's selected canvas id equals
                    // this target's canvas id.
                    val selected = travel.selectedCanvasId == canvasId
                    val updatedAt = target.updatedAt
                    composer.startReplaceGroup(-6612469)
                    val updatedChanged = composer.changedInstance(updatedAt)
                    val appLocale = host as AppLocale
                    val invalid = updatedChanged or composer.changedInstance(appLocale)
                    // The formatted time is reused from the remembered slot unless updatedAt or
                    // the locale instance changed, or nothing has been remembered yet.
                    var remembered = composer.rememberedValue()
                    // Formatted update time, recomputed when the timestamp or the locale changes
                    if (invalid || remembered === Remembered.EMPTY) {
                        val updated = target.updatedAt
                        val locale: Locale = appLocale.locale()
                        // A blank timestamp gives null. Text that Instant.parse rejects also gives
                        // null through runCatching. Otherwise the instant is formatted in MEDIUM
                        // style for the app locale in the system time zone.
                        val formatted: String? = if (updated.isBlank()) null else runCatching {
                            val formatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
                            val localized = formatter.withLocale(locale)
                            val zone = localized.withZone(ZoneId.systemDefault())
                            zone.format(Instant.parse(updated))
                        }.getOrNull()
                        remembered = formatted
                        composer.updateRememberedValue(remembered)
                    }
                    val formattedText = remembered as String?
                    composer.endGroup(false)
                    composer.startReplaceGroup(-6612148)
                    // The supporting line is supplied only when a formatted time exists; otherwise
                    // the row gets null.
                    val supporting = if (formattedText != null) {
                        ComposableSlots.slot(1202663453, composer, TextLambda(19, formattedText))
                    } else {
                        null
                    }
                    composer.endGroup(false)
                    // The row is tagged "roadbooks.travel.target." followed by the target's canvas
                    // id, and fills the width.
                    val tagged = androidx.compose.ui.platform.a_2.a(
                        androidx.compose.foundation.layout.d_2.d(RootModifier, 1.0f),
                        "roadbooks.travel.target." + target.canvasId,
                    )
                    // Busy always disables the row, and a restricted row needs overrideAllowed.
                    // For example, restricted = true, overrideAllowed = true and busy = false
                    // gives enabled.
                    val enabled = (!travel.restricted || travel.overrideAllowed) && !travel.busy
                    val role = SemanticRole(3)
                    // The select action is bound to the handler taken from `label` and to this
                    // target.
                    val onSelect = TargetSelectAction(29, label as TravelTargetHandler, target)
                    // The selectable node is chained after the tag, carrying the selected flag,
                    // the enabled flag, the role and the action.
                    val rowModifier = Modifiers.chain(tagged, SelectableNode(selected, enabled, role, onSelect))
                    ListRows.listRow(
                        ComposableSlots.slot(811402965, composer, TargetHeadline(29, target, resources as Resources)),
                        rowModifier,
                        supporting,
                        ComposableSlots.slot(-2043180207, composer, SelectionMark(selected, 5)),
                        null,
                        0.0f,
                        0.0f,
                        composer,
                        24582,
                    )
                    // Closes the replace group opened when the target was read.
                    composer.endGroup(false)
                }
            }
        }
        // Every path that does not throw ends here, so the lambda yields Unit in all its variants.
        return Unit
    }
}
