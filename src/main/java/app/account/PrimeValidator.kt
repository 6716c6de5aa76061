package app.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** The fixed button labels of the account screen: the bindings item and the deletion dialog. */
object PrimeValidator {
    val openBindingsContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.me_item_open)) }

    val deletionConfirmContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.account_delete), color = MaterialTheme.colorScheme.error)
    }

    val deletionDismissContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
}
