package app.jalvenor

import app.map.MapData
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

internal class RoadUnavailableOverlay(private val title: String, private val subtitle: String, private val onCancel: () -> Unit, private val onConfirm: () -> Unit, private val isLoading: Boolean, private val showDivider: Boolean, private val model: MapData) : (Any, Composer, Int) -> Unit {
    @OptIn(InternalComposeApi::class)
    override fun invoke(mapScope: Any, composer: Composer, changed: Int) {
        // The body is skipped only when the masked changed bits equal 16 and the composer allows
        // skipping. Otherwise everything is emitted again.
        if ((changed and 0x51) != 16 || !composer.skipping) {
            JalvenorHelpers.MapTitleBar("$title → $subtitle", onCancel, onConfirm, isLoading, null, composer, 0, 16)
            // The replace group isolates the optional notice, so toggling showDivider does not
            // shift the slots of the content after it.
            composer.startReplaceGroup(703465059)
            if (showDivider) JalvenorHelpers.RoadPassageNotice(0, composer)
            composer.endReplaceGroup()
            val items = model.items
            // The notice is shown only when no item has a road path
            if (items.all { it.roadPath.isEmpty() }) {
                val text = JalvenorHelpers.getStringRes(2131624329, composer)
                val textStyle = (composer.consume(J.t5.a) as J.r5).l
                val textColor = (composer.consume(J.e0_2.a) as J.b0_2).s
                J.k5.b(
                    text,
                    Modifier.fillMaxWidth(1.0f).padding(horizontal = 16.dp, vertical = 8.dp).testTag("map.roadUnavailable"),
                    textColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, textStyle, composer, 48, 0, 65528
                )
            }
        } else composer.skipToGroupEnd()
    }
}
