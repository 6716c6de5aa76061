/*
 * Draws the content of a row button as a composable lambda. kind picks which label to show, and
 * compact picks between two string resources for that label. Kind 1 also draws an icon after its
 * label: a downward chevron when compact and an upward one otherwise. All other kinds show text
 * only. Each icon is built from vector path nodes on first use and kept in a field outside this
 * class, so later calls and other instances reuse it.
 */
package app.jalvenor

import androidx.compose.foundation.layout.d_2
import app.trip.ui.Icon
import app.trip.ui.Text
import app.ui.callbacks.Composer
import app.ledger.ui.LedgerUiHelpers
import app.jalvenor.ui.JalvenorUi
import app.ui.graphics.ColorUtils
import app.ui.graphics.SolidBrush
import app.ui.layout.ButtonRowScope
import app.ui.modifier.BaseModifier
import app.ui.resources.getStringRes
import app.ui.vector.CloseNode
import app.ui.vector.ImageVectorBuilder
import app.ui.vector.LineToNode
import app.ui.vector.MoveToNode
import app.ui.vector.RelativeLineNode

class TextButtonContent(
    val compact: Boolean,
    val kind: Int
) : Function3<ButtonRowScope, Composer, Int, Any> {
    override fun invoke(
        scope: ButtonRowScope,
        composer: Composer,
        changed: Int
    ): Any {
        // Nothing to redraw when the inputs are unchanged
        if ((changed and 0x51) == 16 && composer.isSkipping()) {
            composer.skipToGroupEnd()
        } else {
            // Any kind other than 0 and 1 falls to the else branch, so an unexpected value still
            // renders a label instead of nothing.
            when (kind) {
                0 -> {
                    Text(text = getStringRes(if (compact) 2131624581 else 2131624582, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false,
                        0, 0, null, null, composer, 0, 0, 131070)
                }
                1 -> {
                    Text(text = getStringRes(if (compact) 2131624526 else 2131624525, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false,
                        0, 0, null, null, composer, 0, 0, 131070)
                    // Each variant is built only when its cache field is null; otherwise the
                    // stored vector is used directly.
                    val icon = if (compact) {
                        // The built vector is written to LedgerUiHelpers.cachedIconJ through also,
                        // so it persists beyond this instance and the path list is not rebuilt on
                        // later compositions.
                        LedgerUiHelpers.cachedIconJ ?: ImageVectorBuilder(
                            name = "Filled.ExpandMore",
                            defaultWidth = 24.0f,
                            defaultHeight = 24.0f,
                            viewportWidth = 24.0f,
                            viewportHeight = 24.0f
                        ).addPath(
                            pathData = listOf(
                                MoveToNode(16.59f, 8.59f),
                                LineToNode(12.0f, 13.17f),
                                LineToNode(7.41f, 8.59f),
                                LineToNode(6.0f, 10.0f),
                                RelativeLineNode(6.0f, 6.0f),
                                RelativeLineNode(6.0f, -6.0f),
                                CloseNode
                            ),
                            fill = SolidBrush(
                                ColorUtils.defaultColor
                            )
                        ).build().also { LedgerUiHelpers.cachedIconJ = it }
                    } else {
                        // Uses the same build-once pattern as the compact icon, cached in
                        // JalvenorUi.cachedIconH; the path forms a chevron with its tip at the
                        // top, at (12, 8).
                        JalvenorUi.cachedIconH ?: ImageVectorBuilder(
                            name = "Filled.ExpandLess",
                            defaultWidth = 24.0f,
                            defaultHeight = 24.0f,
                            viewportWidth = 24.0f,
                            viewportHeight = 24.0f
                        ).addPath(
                            pathData = listOf(
                                MoveToNode(12.0f, 8.0f),
                                RelativeLineNode(-6.0f, 6.0f),
                                RelativeLineNode(1.41f, 1.41f),
                                LineToNode(12.0f, 10.83f),
                                RelativeLineNode(4.59f, 4.58f),
                                LineToNode(18.0f, 14.0f),
                                CloseNode
                            ),
                            fill = SolidBrush(
                                ColorUtils.defaultColor
                            )
                        ).build().also { JalvenorUi.cachedIconH = it }
                    }
                    // The icon has no content description, so the label text drawn before it
                    // carries the meaning.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = d_2.n(BaseModifier, 18),
                        tint = 0L,
                        composer = composer,
                        changed = 432,
                        defaults = 8
                    )
                }
                else -> {
                    Text(text = getStringRes(if (compact) 2131624328 else 2131624321, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false,
                        0, 0, null, null, composer, 0, 0, 131070)
                }
            }
        }
        // Unit is returned on both the skip path and the draw path to satisfy the Any result of
        // Function3.
        return Unit
    }

}
