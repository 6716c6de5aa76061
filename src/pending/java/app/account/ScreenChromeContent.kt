/*
 * Draws the account screen's top chrome, picking by kind: kind 0 is an icon button tagged for
 * tests that calls the navigator on click, and any other kind calls z_2.b with the layout title
 * and a navigation icon that is a kind 0 instance sharing the same navigator.
 */
package app.account

import J.z_2
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.trip.ui2.NavigationAction
import t.A_2

class ScreenChromeContent(
    private val navigator: NavigationAction,
    private val kind: Int,
) {
    @Composable
    fun Content() {
        when (kind) {
            0 -> IconButton(
                onClick = navigator,
                modifier = Modifier.testTag("account.back"),
                content = DayLayout.backIcon,
            )
            else -> z_2.b(
                title = DayLayout.title,
                navigationIcon = { ScreenChromeContent(navigator, 0).Content() },
                windowInsets = A_2(),
            )
        }
    }
}
