/*
 * Two-argument slot lambda whose variant is set by the constructor. Variant 0 wraps modifier
 * through androidx.compose.foundation.selection.b_2.a and emits a node that holds content. Variant
 * 1 calls OptionsPanels.OptionsPanel again with the captured handlers and state. Each shared field
 * is cast back on invoke to the type its variant stored.
 */
package app.trip.ui

import handlers.RowClickHandler
import kotlin.jvm.internal.Lambda
import options.OptionCloseHandler
import options.OptionSelectHandler
import options.OptionToggleHandler
import panels.OptionsPanels
import state.OptionsState

/** Selectable column slot (variant 0) or restart of the options panel (variant 1). */
class OptionRowSlot : Lambda<Unit>, Function2<Any?, Any?, Unit> {
    /**
     * The RowClickHandler constructor sets this to 0, and the handler-and-state constructor sets
     * it to 1.
     */
    val variant: Int
    val modifier: Any
    val checked: Boolean
    val indication: Any
    val enabled: Boolean
    val onClick: Lambda<*>
    val content: Any

    constructor(
        modifier: Z.q_2,
        checked: Boolean,
        indication: o.X_2,
        enabled: Boolean,
        onClick: RowClickHandler,
        content: V.a_2,
    ) : super(2) {
        variant = 0
        this.modifier = modifier
        this.checked = checked
        this.indication = indication
        this.enabled = enabled
        this.onClick = onClick
        this.content = content
    }

    constructor(
        checked: Boolean,
        enabled: Boolean,
        toggleHandler: OptionToggleHandler,
        selectHandler: OptionSelectHandler,
        closeHandler: OptionCloseHandler,
        optionsState: OptionsState,
        flags: Int,
    ) : super(2) {
        variant = 1
        this.checked = checked
        this.enabled = enabled
        // Fields are reused across variants here. modifier holds the toggle handler, indication
        // holds the select handler, onClick holds the close handler and content holds the options
        // state.
        modifier = toggleHandler
        indication = selectHandler
        onClick = closeHandler
        content = optionsState
    }

    override fun invoke(p1: Any?, p2: Any?) {
        when (variant) {
            0 -> {
                val composer = p1 as N.p_2
                // composer.Q() replaces all output when (p2 and 3) equals 2 (for example p2 = 6)
                // and composer.B() is true.
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // role, modifier, checked, indication, enabled and rowClick all go to
                    // selection.b_2.a, with null in the third position. The result is then passed
                    // to d_2.d with 1.0f.
                    val role = F0.h_2(4)
                    val rowClick = onClick as RowClickHandler
                    val rowModifier = androidx.compose.foundation.layout.d_2.d(
                        androidx.compose.foundation.selection.b_2.a(
                            modifier as Z.q_2,
                            checked,
                            null,
                            indication as o.X_2,
                            enabled,
                            role,
                            rowClick,
                        ),
                        1.0f,
                    )
                    val alignment = Z.b_2.q
                    val measurePolicy = t.r_2.a(t.k_2.e, alignment, composer, 54)
                    val compositeKeyHash = composer.P
                    val localMap = composer.m()
                    val materialized = Z.a_2.c(composer, rowModifier)
                    val constructor = y0.j_2.b
                    composer.a0()
                    // This follows the same node sequence as the other slots. The node is created
                    // via l when O_3 is true, else j0 is called. Then the measure policy, locals
                    // and modifier are written before content runs between a0() and p(true).
                    if (composer.O_3) {
                        composer.l(constructor)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, measurePolicy, y0.j_2.f)
                    N.d_2.Z(composer, localMap, y0.j_2.e)
                    val setHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != compositeKeyHash) {
                        m.c_2.j(compositeKeyHash, composer, compositeKeyHash, setHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    (content as V.a_2).invoke(t.t_2.a, composer, 6)
                    composer.p(true)
                }
            }
            else -> {
                val composer = p1 as N.p_2
                (p2 as Number).toInt()
                val compositeKey = N.d_2.d0(262145)
                OptionsPanels.OptionsPanel(
                    checked,
                    enabled,
                    modifier as OptionToggleHandler,
                    indication as OptionSelectHandler,
                    onClick as OptionCloseHandler,
                    content as OptionsState,
                    composer,
                    compositeKey,
                )
            }
        }
    }
}
