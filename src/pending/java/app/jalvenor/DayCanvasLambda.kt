/*
 * Stores every argument of one DayColumnSection call and replays that call when invoked as a
 * composable function of Composer and Int. Each invocation forwards the stored fields unchanged,
 * supplies the given composer, and passes mode as the default-argument mask.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.obnerex.DayColumnSection
import app.trip.ui.ActionPrompt
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpTripItem
import kotlin.jvm.functions.Function2

class DayCanvasLambda(
    val day: XpCanvasDay,
    val label: String,
    val tripItem: XpTripItem,
    val onCheckIn: ((XpTripItem) -> Unit)?,
    val onDismiss: (() -> Unit)?,
    val onOpen: ActionPrompt,
    val onShare: (() -> Unit)?,
    val enabled: Boolean,
    val title: String?,
    val optionsMenu: String?,
    val flags: Int,
    val mode: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The incoming changed value is not used. The stored flags, with the lowest bit set, go
     * through updateChangedFlags, so each replay uses this object's flags rather than the
     * caller's.
     */
    override fun invoke(composer: Composer, changed: Int) {
        DayColumnSection(
            day = this.day,
            label = this.label,
            context = this.tripItem,
            onCheckIn = this.onCheckIn,
            onDismiss = this.onDismiss,
            onOpen = this.onOpen,
            onShare = this.onShare,
            enabled = this.enabled,
            title = this.title,
            optionsMenu = this.optionsMenu,
            `$composer` = composer,
            `$changed` = updateChangedFlags(this.flags or 1),
            `$default` = this.mode
        )
    }
}
