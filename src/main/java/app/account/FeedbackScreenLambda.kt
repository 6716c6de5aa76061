/*
 * Builds the feedback screen's top app bar as a composable lambda. The title comes from
 * FeedbackScreenSlots.title, and the back button runs the given navigation action and carries the
 * test tag "feedback.back".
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

object FeedbackScreenLambda {
    /**
     * Required because TopAppBar is an experimental Material 3 API.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    operator fun invoke(navigation: NavigationAction): @Composable () -> Unit {
        return {
            TopAppBar(
                title = FeedbackScreenSlots.title,
                navigationIcon = {
                    IconButton(
                        onClick = { navigation() },
                        modifier = Modifier.testTag("feedback.back"),
                        content = FeedbackScreenSlots.backIcon
                    )
                },
                windowInsets = WindowInsets(0, 0, 0, 0)
            )
        }
    }
}
