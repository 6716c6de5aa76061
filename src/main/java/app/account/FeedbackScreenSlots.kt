/*
 * Holds two fixed composable lambdas, the title text and the back arrow icon, that a top bar
 * places into its slots.
 */
package app.account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** The fixed slot contents of the feedback screen's top bar (FeedbackScreenLambda). */
object FeedbackScreenSlots {
    val title: @Composable () -> Unit = { Text(stringResource(R.string.feedback_title)) }

    /**
     * The arrow carries no content description.
     */
    val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
}
