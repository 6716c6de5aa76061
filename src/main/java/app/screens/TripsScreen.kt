package app.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.jalvenor.ui.RoadbooksHost
import app.trip.ui2.PlanViewModel
import app.zalvera.ArticleFeedViewModel

/**
 * The roadbooks tab: the reader's web host (RoadbooksHost), filling the tab, on the feed's model.
 * The host follows a session change itself (JalvenorNavigationAction); onTripOpened opens a trip
 * the reader made or continued.
 */
@Composable
fun tripsScreen(
    session: PlanViewModel,
    screenState: ArticleFeedViewModel,
    onTripOpened: (String) -> Unit,
) {
    SideEffect { screenState.openCanvas = onTripOpened }
    Box(Modifier.fillMaxSize().testTag("roadbooks.screen")) {
        RoadbooksHost(session, screenState, null, null)
    }
}
