/*
 * Draws a 1dp vertical connector in the given color behind one day item, at x = 16dp, from 40dp
 * down to the bottom of the draw area. It runs as a DrawScope lambda.
 */
package app.jalvenor

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.ixtanor.core.shared.XpCanvasDay

class DayBackgroundDrawer(
    private val dayIndex: Int,
    private val day: XpCanvasDay,
    private val color: Color,
) : Function1<DrawScope, Unit> {
    override fun invoke(p1: DrawScope) {
        val canvasDay = p1
        val it = dayIndex
        val endIndex = day.items.lastIndex
        // Every item except the last gets a vertical connector line down to the bottom edge
        if (it < endIndex) {
            with(canvasDay) {
                val left = 16.dp.toPx()
                canvasDay.drawLine(
                    color = color,
                    start = Offset(x = left, y = 40.dp.toPx()),
                    end = Offset(x = 16.dp.toPx(), y = size.height),
                    strokeWidth = 1.dp.toPx()
                )
            }
        }
    }
}
