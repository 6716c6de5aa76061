package app.account

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.trip.ui.ActionPrompt

/** The account list's deletion item: a button that asks for the account's deletion through [onClick]. */
class AccountActionItem(private val onClick: () -> Unit) {
    @Composable
    fun item(scope: LazyItemScope) {
        ActionPrompt(
            onDone = onClick,
            modifier = Modifier.fillMaxWidth().testTag("account.delete"),
            content = PrimeValidator.deletionConfirmContent,
        )
    }
}
