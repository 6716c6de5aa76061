/*
 * Builds a full-screen disclosure: the SDK list document fills the space above, with cancel and
 * confirm buttons pinned below it. onCancel goes both to the document screen and to the cancel
 * button.
 */
package app.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.bridge.WechatDisclosure
import app.ui3.PrimaryButton

internal fun DisclosureContent(
    disclosure: WechatDisclosure,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
): @Composable () -> Unit = {
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().systemBarsPadding()) {
            // Weight 1 gives the document all the height the button row leaves, so the buttons
            // stay at the bottom however long the document is.
            Box(Modifier.weight(1f)) {
                DocumentScreen(LegalDocument.SDK_LIST, onCancel, disclosure.document, stringResource(R.string.wechat_disclosure_title))
            }
            Row(
                Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The test tags let UI tests find each button.
                TextButton(onCancel, Modifier.testTag("wechat.disclosure.cancel")) { Text(stringResource(R.string.release_upgrade_cancel)) }
                // The confirm button stretches over the row width left after the cancel button.
                PrimaryButton(onConfirm, Modifier.weight(1f).testTag("wechat.disclosure.confirm")) { Text(stringResource(R.string.wechat_disclosure_accept)) }
            }
        }
    }
}
