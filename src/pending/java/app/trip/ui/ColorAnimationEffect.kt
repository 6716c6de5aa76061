/*
 * Suspend block that brings colorState to targetValue. It does nothing when the current T0.e_2
 * value already matches. It sets the value directly when isDynamic is false, and otherwise calls
 * K.D_2.a with a starting s.i_2 chosen by comparing the current value against animateColor.
 */
package app.trip.ui

import J.I_2

/**
 * Moves [colorState] to [targetValue]: snaps when [isDynamic] is false, otherwise animates
 * starting from the interaction that matches the current value.
 */
class ColorAnimationEffect(
    val colorState: n.c_2,
    val targetValue: Float,
    val isDynamic: Boolean,
    val animateColor: I_2,
    val animationSpec: s.i_2,
) : suspend (I3.B_2) -> Unit {

    override suspend fun invoke(p1: I3.B_2) {
        val colorState = this.colorState
        val currentValue = (colorState.e.value as T0.e_2).d
        val targetValue = this.targetValue
        if (!T0.e_2.a(currentValue, targetValue)) {
            if (!isDynamic) {
                colorState.f(T0.e_2(targetValue))
            } else {
                val startValue = (colorState.e.value as T0.e_2).d
                val animateColor = this.animateColor
                // The checks run in the order b, d, c. For example, a value equal to d gives
                // s.g_2(), and a value matching none of them gives null.
                val interaction: s.i_2? = if (T0.e_2.a(startValue, animateColor.b)) {
                    s.m_2(0L)
                } else if (T0.e_2.a(startValue, animateColor.d)) {
                    s.g_2()
                } else if (T0.e_2.a(startValue, animateColor.c)) {
                    s.d_2()
                } else {
                    null
                }
                K.D_2.a(colorState, targetValue, interaction, animationSpec)
            }
        }
    }
}
