/*
 * Renders a map by passing the stored MapData and MapDisplayOptions to showTiandituMap, together
 * with the bounds and rect supplied at composition time.
 */
package app.jalvenor

import androidx.compose.runtime.Composable
import app.map.MapData
import app.map.MapDisplayOptions
import app.ui.zalvera.JalvenorComposables

/**
 * 可组合内容：以 bounds 与 rect 调用 showTiandituMap；两种 mode 行为相同。
 */
class BoundsContentLambda(private val content: MapData, private val shape: MapDisplayOptions, private val mode: Int) {
    @Composable
    operator fun invoke(bounds: Z.q_2, rect: f0.d_2) {
        when (mode) {
            0 -> JalvenorComposables.showTiandituMap(content, bounds, shape, rect)
            else -> JalvenorComposables.showTiandituMap(content, bounds, shape, rect)
        }
    }
}
