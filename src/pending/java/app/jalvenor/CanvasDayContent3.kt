/*
 * Composer-level content that draws one canvas day either as a stop list or as a stay list,
 * forwarding the same ten values to whichever renderer the variant picks.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.ixtanor.core.shared.XpCanvasDay
import app.ui.callbacks.SwitchLambda
import app.ui.MapViewLambda
import app.trip.ui.CanvasEditorContent
import app.trip.ui.ScreenLambda

class CanvasDayContent3(
    private val day: XpCanvasDay,
    private val selected: Boolean,
    private val state: MapViewLambda,
    private val handler: CanvasEditorContent,
    private val theme: SwitchLambda,
    private val onClick: ListCallback,
    private val callbacks: CanvasDetailViewModel,
    private val config: ScreenLambda,
    private val title: String,
    private val onSelect: BooleanCallback,
    private val editScope: Int,
    private val variant: Int,
) : Composer.(Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // The incoming changed value is ignored; flags come from editScope with its lowest bit
        // forced on, so an editScope of 4 becomes 5 before updateChangedFlags.
        val flags = updateChangedFlags(editScope or 1)
        if (variant == 0) {
            renderStopList(day, selected, state, handler, theme, onClick, callbacks, config, title, onSelect, composer, flags)
        } else {
            renderStayList(day, selected, state, handler, theme, onClick, callbacks, config, title, onSelect, composer, flags)
        }
    }
}
