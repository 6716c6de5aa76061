/*
 * Wraps signing up for one POI collaboration in a callback that passes everything to
 * launchCollabAction.
 */
package app.collab

import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpPoiCollab
import app.ledger.ui2.launchCollabAction
import kotlinx.coroutines.CoroutineScope
import dalvorix.PageTracker

/**
 * Builds an action to sign up for a POI collaboration.
 */
internal fun poiSignupAction(
    poiCollab: XpPoiCollab,
    viewModel: CollabViewModel,
    scope: CoroutineScope,
    snackbarState: PageTracker?,
): () -> Unit {
    return {
        // Each call launches again, and a null poiId is sent as an empty string.
        launchCollabAction(viewModel, scope, snackbarState, "collaboration.poi_signup", XpCollabAction.signup(poiCollab.poiId ?: ""))
    }
}
