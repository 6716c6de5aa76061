/*
 * Holds the arguments of one of three composables in untyped fields and replays that call when
 * Compose restarts it. Each secondary constructor fixes the mode and packs its arguments into the
 * fields in its own order. invoke then unpacks them with unchecked casts, so a constructor and its
 * branch in invoke must change together. A field read with the wrong type fails with
 * ClassCastException at replay time, not at construction.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.canvas.CanvasLayout
import app.collab.CollabAction
import app.collab.CollabSession
import app.itinerary.ItemDecoration
import app.ledger.ui2.CollaboratorRow
import app.menu.MenuModel
import app.panel.PanelModel
import app.jalvenor.ui.DayTripItemRow
import app.obnerex.JalvenorSection
import app.ui.ScrollModel
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpCollab
import com.ixtanor.core.shared.XpTripItem
import java.io.Serializable
import kotlin.jvm.internal.Lambda

/**
 * Restart lambda that re-invokes one of three composables with the captured arguments:
 * mode 0 a trip item row of a day, mode 1 a collaborator row, any other mode a jalvenor section.
 */
class JalvenorContentLambda private constructor(
    @JvmField val mode: Int,
    @JvmField val target: Any,
    @JvmField val label: Any,
    @JvmField val caption: Any,
    @JvmField val extra: Serializable,
    @JvmField val item: Any,
    @JvmField val callback: Function<*>,
    @JvmField val action: Any,
    @JvmField val content: Any,
    @JvmField val flags: Int,
    @JvmField val extraFlags: Int,
) : Lambda<Unit>(2), (Composer, Int) -> Unit {

    /**
     * Mode 2 stores title in label, layout in caption, body in extra (cast to Serializable to fit
     * that field), onDismiss in item, menu in action, and footer in content.
     */
    constructor(
        panel: PanelModel, layout: CanvasLayout, body: (Any?, Any?) -> Unit, title: String, onDismiss: () -> Unit,
        menu: MenuModel, onSelect: (Any?) -> Unit, footer: (Any?, Any?, Any?) -> Unit, changed: Int, defaults: Int,
    ) : this(2, panel, title, layout, body as Serializable, onDismiss, onSelect, menu, footer, changed, defaults)

    /**
     * Mode 1 keeps index in flags and changed in extraFlags, the reverse of the other two modes.
     * invoke therefore passes flags as the index and adds the low bit to extraFlags.
     */
    constructor(
        session: CollabSession, collab: XpCollab, index: Int, primaryAction: CollabAction, scroll: ScrollModel,
        secondaryAction: CollabAction, onCollabEvent: CollabCallback, style: CollabRowStyle, colors: CollabRowColors,
        changed: Int,
    ) : this(1, session, collab, primaryAction, scroll, secondaryAction, onCollabEvent, style, colors, index, changed)

    /**
     * Mode 0 stores subtitle in extra and onClick in action. defaults stays in extraFlags and is
     * passed on unchanged.
     */
    constructor(
        day: XpCanvasDay, label: String, item: XpTripItem, onChange: (Any?) -> Unit, onClick: () -> Unit,
        decoration: ItemDecoration, caption: String, subtitle: String, changed: Int, defaults: Int,
    ) : this(0, day, label, caption, subtitle, item, onChange, onClick, decoration, changed, defaults)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // The changed argument of invoke is not used in any branch; the flags come only from the
        // captured fields.
        when (mode) {
            // Setting the low bit of the captured changed flags marks the replayed call as forced,
            // so the row recomposes instead of being skipped.
            0 -> DayTripItemRow(
                target as XpCanvasDay, label as String, item as XpTripItem, callback as (Any?) -> Unit,
                action as () -> Unit, content as ItemDecoration, caption as String, extra as String,
                composer, updateChangedFlags(flags or 1), extraFlags,
            )
            1 -> CollaboratorRow(
                target as CollabSession, label as XpCollab, flags, caption as CollabAction, extra as ScrollModel,
                item as CollabAction, callback as CollabCallback, action as CollabRowStyle, content as CollabRowColors,
                composer, updateChangedFlags(extraFlags or 1),
            )
            else -> JalvenorSection(
                target as PanelModel, caption as CanvasLayout, extra as (Any?, Any?) -> Unit, label as String,
                item as () -> Unit, action as MenuModel, callback as (Any?) -> Unit,
                content as (Any?, Any?, Any?) -> Unit, composer, updateChangedFlags(flags or 1), extraFlags,
            )
        }
    }
}
