/*
 * Composable lambda that renders JalvenorUi.distanceLabel for the stored Double, passing
 * updateChangedFlags(1) as its changed flags.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.jalvenor.ui.JalvenorUi

internal class DoubleValueLambda(private val value: Double, changed: Int) : (Composer, Int) -> Unit {
	override fun invoke(composer: Composer, flags: Int) {
        JalvenorUi.distanceLabel(value, composer, updateChangedFlags(1))
    }
}
