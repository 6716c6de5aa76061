/*
 * Wraps a check-in at one point of interest as a no-argument function that, when invoked, launches
 * it through launchCollabAction with the view model, scope and optional tracker.
 */
package app.collab

import kotlinx.coroutines.CoroutineScope
import app.ledger.ui2.launchCollabAction
import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpPoiCollab
import dalvorix.PageTracker

class PoiCheckinAction(
    private val poi: XpPoiCollab,
    private val viewModel: CollabViewModel,
    private val navigator: CoroutineScope,
    private val analytics: PageTracker?
) : () -> Unit {
    override fun invoke() {
        launchCollabAction(
            viewModel = viewModel,
            navigator = navigator,
            analytics = analytics,
            errorContentDescription = "collaboration.poi_checkin",
            action = XpCollabAction.checkin(poi.poiId.orEmpty())
        )
    }
}
