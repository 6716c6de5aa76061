/*
 * Draws the account screen's top chrome, picking by kind: kind 0 is an icon button tagged for
 * tests that calls the navigator on click, and any other kind draws a TopAppBar with the layout title
 * and a navigation icon that is a kind 0 instance sharing the same navigator.
 */
package app.account

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.trip.ui2.NavigationAction

class ScreenChromeContent(
    private val navigator: NavigationAction,
    private val kind: Int,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        when (kind) {
            0 -> IconButton(
                onClick = { navigator() },
                modifier = Modifier.testTag("account.back"),
                content = DayLayout.backIcon,
            )
            else -> TopAppBar(
                title = DayLayout.title,
                navigationIcon = { ScreenChromeContent(navigator, 0).Content() },
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        }
    }
}
