package app.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.account.AccountListContent
import app.account.AccountViewModel
import app.account.ScreenChromeContent
import app.trip.ui2.NavigationAction

/** The account route: the top bar with back over the card of the account's linked sign-in methods. */
@Composable
fun accountScreen(
    viewModel: AccountViewModel,
    onBack: NavigationAction,
) {
    val content = remember(viewModel) { AccountListContent(viewModel) }
    Scaffold(topBar = { ScreenChromeContent(onBack, 1).Content() }) { padding ->
        LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(16.dp)) {
            item { content.firstItem(this) }
        }
    }
}
