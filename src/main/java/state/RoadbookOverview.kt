package state

import com.ixtanor.core.shared.JalvenorOverviewScope
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay

/** The days of a roadbook that its overview map shows. */
class RoadbookOverview(val canvasId: String?, val days: List<XpCanvasDay>)

/** All days for [JalvenorOverviewScope.All], else the one day the scope names. */
fun buildRoadbookOverview(canvas: XpCanvas, scope: JalvenorOverviewScope): RoadbookOverview =
    RoadbookOverview(
        canvas.canvasId,
        when (scope) {
            is JalvenorOverviewScope.Day -> canvas.days.filter { it.dayId == scope.id }
            else -> canvas.days
        },
    )
