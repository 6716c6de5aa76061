/*
 * Renders one stop's collaboration controls: the title, the nicknames of those signed up, and a
 * row of buttons chosen by the viewer's flags on poi. The click handlers come from
 * poiSignupAction, cancelPoiSignupAction and PoiCheckinAction. Each is given the poi, the view
 * model, a coroutine scope tied to this composition, and the trip host read from LocalTripHost.
 * Every button is disabled while the view model reports an action in progress.
 */
package app.collab.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.collab.CollabViewModel
import app.collab.PoiCheckinAction
import app.collab.cancelPoiSignupAction
import app.collab.poiSignupAction
import com.ixtanor.core.shared.XpPoiCollab
import app.trip.host.LocalTripHost

/** A stop's sign-ups and check-ins in a collaborative trip: who signed up, and the user's sign-up, its cancel and check-in. */
@Composable
fun PoiCollabPanel(collab: CollabViewModel, poi: XpPoiCollab, title: String) {
    val scope = rememberCoroutineScope()
    val tracker = LocalTripHost.current
    // A missing poiId becomes "", so every test tag then ends in a bare dot, as in "collab.poi.".
    val id = poi.poiId.orEmpty()
    Column(Modifier.testTag("collab.poi.$id"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, style = MaterialTheme.typography.labelMedium)
        if (poi.signups.isNotEmpty()) {
            // Nicknames are joined with the ideographic comma. A missing nickname still adds an
            // empty entry, for example "A、、B".
            Text(
                stringResource(R.string.collab_poi_signups, poi.signups.joinToString("、") { it.nickname.orEmpty() }),
                Modifier.testTag("collab.poi.signups.$id"),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Sign-up shows until the user has signed up. Cancel shows only while signed up but
            // not yet checked in, so after check-in neither control appears.
            if (!poi.meSigned) {
                TextButton(poiSignupAction(poi, collab, scope, tracker), Modifier.testTag("collab.poi.signup.$id"), enabled = !collab.isActionInProgress()) {
                    Text(stringResource(R.string.collab_poi_signup))
                }
            } else if (!poi.meCheckedIn) {
                TextButton(cancelPoiSignupAction(poi, collab, scope, tracker), Modifier.testTag("collab.poi.cancel.$id"), enabled = !collab.isActionInProgress()) {
                    Text(stringResource(R.string.collab_poi_signup_cancel))
                }
            }
            // The check-in branch is independent of the sign-up branch. When canCheckIn is false,
            // a checked-in user sees a label instead; with neither flag set, nothing appears here.
            if (poi.canCheckIn) {
                TextButton(PoiCheckinAction(poi, collab, scope, tracker), Modifier.testTag("collab.poi.checkin.$id"), enabled = !collab.isActionInProgress()) {
                    Text(stringResource(R.string.collab_poi_checkin))
                }
            } else if (poi.meCheckedIn) {
                Text(stringResource(R.string.collab_poi_checked_in), Modifier.testTag("collab.poi.checked.$id"))
            }
        }
    }
}
