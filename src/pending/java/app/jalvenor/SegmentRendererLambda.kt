/*
 * Compose restart lambda with two modes chosen by its constructor: kind 0 redraws
 * SegmentMapContent for one day and segment, and kind 1 forwards layout arguments to a1.d_2.b.
 * Both modes share modifier, enabled, visible and the three flag words, while fields owned by the
 * other mode stay null. It must be built through one of the secondary constructors, because the
 * bare constructor leaves kind 0 with null fields that invoke asserts non-null.
 */
package app.jalvenor

import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpJalvenorMap
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class SegmentRendererLambda() : (Composer, Int) -> Unit {
    /**
     * 0 or 1, set only by the secondary constructors; any value other than 0 takes the kind 1
     * path.
     */
    private var kind = 0
    private var modifier: Modifier? = null
    private var enabled = false
    private var visible = false
    private var content: ((Any?) -> Unit)? = null
    private var changedBits = 0
    private var defaultBits = 0
    private var flags = 0
    private var day: XpCanvasDay? = null
    private var segment: XpRbSegment? = null
    private var onClick: (() -> Unit)? = null
    private var onDismiss: ((Int) -> Unit)? = null
    private var onLongPress: (() -> Unit)? = null
    private var slot: ((Int) -> Unit)? = null
    private var route: Any? = null
    private var mapData: XpJalvenorMap? = null
    private var state: u.v_2? = null
    private var padding: t.i0_2? = null
    private var behavior: q.V_2? = null
    private var alignment: Z.g_2? = null
    private var arrangement: t.i_2? = null
    private var crossAlignment: Z.h_2? = null
    private var crossArrangement: t.f_2? = null

    /**
     * Kind 0 constructor; every reference it sets must be non-null, because invoke asserts each
     * one with !!.
     */
    constructor(day: XpCanvasDay, segment: XpRbSegment, modifier: Modifier, onClick: () -> Unit, onDismiss: (Int) -> Unit, route: Any, enabled: Boolean, map: XpJalvenorMap, onLongPress: () -> Unit, visible: Boolean, slot: (Int) -> Unit, changedBits: Int, defaultBits: Int, flags: Int) : this() {
        kind = 0; this.day = day; this.segment = segment; this.modifier = modifier; this.onClick = onClick
        this.onDismiss = onDismiss; this.route = route; this.enabled = enabled; this.mapData = map; this.onLongPress = onLongPress
        this.visible = visible; this.slot = slot; this.changedBits = changedBits; this.defaultBits = defaultBits; this.flags = flags
    }

    /**
     * Kind 1 constructor; every argument may be null and is passed on unchanged.
     */
    constructor(modifier: Modifier?, state: u.v_2?, padding: t.i0_2?, enabled: Boolean, behavior: q.V_2?, visible: Boolean, alignment: Z.g_2?, arrangement: t.i_2?, crossAlignment: Z.h_2?, crossArrangement: t.f_2?, content: ((Any?) -> Unit)?, changedBits: Int, defaultBits: Int, flags: Int) : this() {
        kind = 1; this.modifier = modifier; this.state = state; this.padding = padding; this.enabled = enabled
        this.behavior = behavior; this.visible = visible; this.alignment = alignment; this.arrangement = arrangement
        this.crossAlignment = crossAlignment; this.crossArrangement = crossArrangement; this.content = content
        this.changedBits = changedBits; this.defaultBits = defaultBits; this.flags = flags
    }

    /**
     * The changed argument from Compose is ignored; only the captured bits are used.
     */
    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                // Both paths set the low bit of changedBits before updateChangedFlags, update
                // defaultBits without it and pass flags through as stored.
                val updatedChanged = updateChangedFlags(changedBits or 1)
                val updatedDefault = updateChangedFlags(defaultBits)
                JalvenorHelpers.SegmentMapContent(day!!, segment!!, modifier!!, onClick!!, onDismiss!!, route!!, enabled, mapData!!, onLongPress!!, visible, slot!!, composer, updatedChanged, updatedDefault, flags)
            }
            else -> {
                val updatedChanged = updateChangedFlags(changedBits or 1)
                val updatedDefault = updateChangedFlags(defaultBits)
                a1.d_2.b(modifier, state, padding, enabled, behavior, visible, alignment, arrangement, crossAlignment, crossArrangement, content, composer, updatedChanged, updatedDefault, flags)
            }
        }
    }
}
