package app.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** The fixed button labels of the sign-out dialog (ProfileDialogs kinds 2 and 3). */
object CaptureMotion {
    val logoutConfirmContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.auth_logout_confirm_action)) }

    val logoutDismissContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
}
