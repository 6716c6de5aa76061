/*
 * Builds list items for the account screen from the view model's session: a titled card showing
 * which sign-in methods are linked, and a logout item. firstItem draws the title and a rounded
 * full-width card whose body is card; logoutItem spaces itself from the item above and wires its
 * click to ProfileActions with code 9.
 */
package app.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.jalvenor.ui.CaptionText
import app.jalvenor.ui.StatusRow

class AccountListContent(private val viewModel: AccountViewModel) {
    @Composable
    fun card(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
        ) {
            // Each row pairs a label with a flag; a null session gives false for every sign-in
            // method.
            StatusRow(stringResource(R.string.account_email_flow_button), viewModel.session?.hasEmail == true)
            StatusRow(stringResource(R.string.me_wechat_login), viewModel.session?.hasWechat == true)
            // The Apple label is a literal string, while the other two come from string resources.
            StatusRow("Apple", viewModel.session?.hasApple == true)
        }
    }
    @Composable
    fun firstItem(scope: LazyItemScope) {
        CaptionText(stringResource(R.string.account_migrated_data_title))
        val shape = RoundedCornerShape(16.dp)
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = shape,
        ) { card(this) }
    }
    @Composable
    fun logoutItem(scope: LazyItemScope) {
        // The 8 dp spacer separates the logout control from the item before it.
        Spacer(Modifier.height(8.dp))
        Button(
            onClick = ProfileActions(viewModel, 9),
            modifier = Modifier.fillMaxWidth().testTag("me.logout"),
            content = AccountComposables.logoutLabel,
        )
    }
}
