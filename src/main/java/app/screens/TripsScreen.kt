package app.screens

import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import app.trip.ui2.PlanViewModel
import app.zalvera.ArticleFeedViewModel

/**
 * The roadbooks tab: the reader's WebView, filling the tab. The view is rebuilt when the session
 * changes, as the reader page belongs to one session. The controller that loads the local reader
 * page into it and bridges it to the feed (app.webview.ArticleWebController, hosted by
 * RoadbooksHost in app.jalvenor.ui) is still pending, so the view shows no page yet.
 */
@Composable
fun tripsScreen(
    session: PlanViewModel,
    screenState: ArticleFeedViewModel,
) {
    Box(Modifier.fillMaxSize().testTag("roadbooks.screen")) {
        key(session.getUserName()) {
            AndroidView({ context -> WebView(context) }, Modifier.fillMaxSize())
        }
    }
}
