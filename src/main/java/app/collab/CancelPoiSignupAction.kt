/*
 * Wraps cancelling signup for one POI collaboration in a callback for launchCollabAction.
 */
package app.collab

import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpPoiCollab
import app.ledger.ui2.launchCollabAction
import kotlinx.coroutines.CoroutineScope
import dalvorix.PageTracker

/**
 * Builds an action to cancel signup for a POI collaboration.
 */
internal fun cancelPoiSignupAction(
    poiCollab: XpPoiCollab,
    viewModel: CollabViewModel,
    scope: CoroutineScope,
    snackbarState: PageTracker?,
): () -> Unit {
    return {
        // Runs on every invocation; poiId is read then, and a null one becomes an empty string.
        launchCollabAction(viewModel, scope, snackbarState, "collaboration.poi_signup_cancel", XpCollabAction.cancelSignup(poiCollab.poiId ?: ""))
    }
}
