package app.expense.ui

import J.M3_2
import J.d4_2
import J.j4_2
import J.k5
import J.x4
import com.ixtanor.core.shared.XpLedgerRoster

/**
 * Draws the party type segmented buttons (variant 0) or the label of the party action button.
 */
class PartyChoiceContent(
    @JvmField val detailState: PartyFormModel,
    @JvmField val variant: Int,
) : kotlin.jvm.internal.m_2(3), z3.f_2 {
    /**
     * Variant 0 expects a row scope as the first argument. Any other variant ignores it and reads
     * only the composer and bitmask.
     */
    override fun e(o: Any?, o1: Any?, o2: Any?): Any {
        val modifier = Z.n_2.a
        val party = detailState
        when (variant) {
            0 -> {
                val rowScope = o as x4
                val composer = o1 as N.p_2
                var changed = (o2 as Number).toInt()
                if ((changed and 0xe) == 0) {
                    changed = changed or (if (composer.f(rowScope)) 4 else 2)
                }
                if ((changed and 0x5b) == 18 && composer.B()) {
                    composer.Q()
                } else {
                    // The two labels get index 0 and 1, tagged party.single and party.multiple.
                    listOf(g4.b_2.i0(2131624212, composer), g4.b_2.i0(2131624211, composer))
                        .forEachIndexed { index, label ->
                            // Kind 1 selects the first button.
                            val selected = (party.partyKind() == 1) == (index == 0)
                            // Both buttons are disabled while the party is saving or busy.
                            val enabled = !party.isSaving() && !party.isBusy()
                            val colors = Z2.j_2.c(0, composer)
                            val shape = d4_2.d(index, 2, composer)
                            val tagged = androidx.compose.ui.platform.a_2.a(
                                modifier,
                                if (index == 0) "party.single" else "party.multiple",
                            )
                            // Only the row scope bits (changed and 0xe) are passed on, and E.u_2
                            // receives the button index and the party model.
                            j4_2.a(
                                rowScope, selected, E.u_2(index, 5, party), shape, tagged, enabled, colors, null, null,
                                V.b_2.c(1332314422, composer, J.r0_2(18, label)), composer, changed and 0xe, 448,
                            )
                        }
                }
                return Unit
            }
            else -> {
                val composer = o1 as N.p_2
                val changed = (o2 as Number).toInt()
                // This branch has no row scope bits, so the skip test masks with 0x51 and compares
                // with 16.
                if ((changed and 0x51) == 16 && composer.B()) {
                    composer.Q()
                } else if (party.isBusy()) {
                    composer.W(-1375567575)
                    M3_2.a(androidx.compose.foundation.layout.d_2.n(modifier, 18f), 0L, 2f, 0L, 0, composer, 390, 26)
                    composer.p(false)
                } else {
                    composer.W(-1375567486)
                    val groupKey: Int
                    val labelRes: Int
                    // The label depends on whether a roster is loaded, and each choice pairs its
                    // own group key with its resource id.
                    if (party.roster.value as XpLedgerRoster? != null) {
                        groupKey = -1375567445
                        labelRes = 2131624226
                    } else {
                        groupKey = -1375567396
                        labelRes = 2131624227
                    }
                    k5.b(
                        A.i0_2.n(composer, groupKey, labelRes, composer, false), null, 0L, 0L, null, 0L, null, 0L, 0,
                        false, 0, 0, null, null, composer, 0, 0, 131070,
                    )
                    composer.p(false)
                }
                return Unit
            }
        }
    }
}
