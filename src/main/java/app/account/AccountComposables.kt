package app.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** The account list's fixed button label that AccountListContent.logoutItem reads. */
object AccountComposables {
    val logoutLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.account_logout)) }
}
