package app.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.account.AccountActionItem
import app.account.AccountListContent
import app.account.AccountViewModel
import app.account.AuthProfileLoader
import app.account.DisclosureContent
import app.account.GuardedApiCall
import app.account.ProfileActions
import app.account.ProfileDialogs
import app.account.ProfileLambda
import app.account.ScreenChromeContent
import app.bridge.ConsentManager
import app.bridge.WechatDisclosure
import app.shell.LocalShellBridge
import app.trip.ui2.NavigationAction
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch

/**
 * The account route: the top bar with back over the card of the account's linked sign-in methods,
 * binding WeChat (behind the WeChat SDK disclosure while it is not consented to), the account pages
 * ([onOpenBindings]) and the deletion request with its confirmation.
 */
@Composable
fun accountScreen(
    viewModel: AccountViewModel,
    onBack: NavigationAction,
    onOpenBindings: () -> Unit,
) {
    val content = remember(viewModel) { AccountListContent(viewModel) }
    val bindings = remember(onOpenBindings) { ProfileLambda(onOpenBindings) }
    val deletion = remember(viewModel) { AccountActionItem(ProfileActions(viewModel, 0)) }
    val bridge = LocalShellBridge.current
    // GuardedApiCall's waiting disclosure with its continuation.
    val consentRequest = remember { mutableStateOf<Pair<*, *>?>(null) }
    val scope = rememberCoroutineScope()
    // The linked methods are read again whenever the screen shows: the account pages may have changed them.
    LaunchedEffect(viewModel) { AuthProfileLoader(viewModel).load() }
    val pending = consentRequest.value
    if (pending != null && bridge != null) {
        DisclosureContent(
            pending.first as WechatDisclosure,
            { acceptDisclosure(bridge, consentRequest, pending) },
            { consentRequest.value = null; (pending.second as CancellableContinuation<*>).cancel() },
        )()
        return
    }
    Scaffold(topBar = { ScreenChromeContent(onBack, 1).Content() }) { padding ->
        LazyColumn(
            Modifier.padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { content.firstItem(this) }
            if (bridge != null && viewModel.session?.hasWechat == false) {
                item {
                    OutlinedButton(
                        onClick = {
                            scope.launch {
                                // A refused consent, a cancel in WeChat or a failed bind leaves the account as it was.
                                runCatching { GuardedApiCall(bridge, consentRequest).run() }
                                AuthProfileLoader(viewModel).load()
                            }
                        },
                        modifier = Modifier.fillMaxWidth().testTag("account.bindWechat"),
                    ) { Text(stringResource(R.string.account_bind_wechat)) }
                }
            }
            item { bindings.item(this) }
            item {
                if (viewModel.dismissedState.value) {
                    Text(stringResource(R.string.account_deletion_requested), Modifier.testTag("account.deletionRequested"))
                } else {
                    deletion.item(this)
                }
            }
        }
    }
    if (viewModel.refreshingState.value) {
        AlertDialog(
            onDismissRequest = ProfileActions(viewModel, 4),
            confirmButton = { ProfileDialogs(viewModel, 0)() },
            dismissButton = { ProfileDialogs(viewModel, 1)() },
            title = { Text(stringResource(R.string.account_delete)) },
            text = { Text(stringResource(R.string.account_delete_message)) },
        )
    }
}

/**
 * Confirms the disclosure GuardedApiCall waits on: the consent is recorded for the generation, account
 * and version shown, and the call resumes; a stale disclosure cancels it.
 */
private fun acceptDisclosure(bridge: ConsentManager, state: MutableState<Pair<*, *>?>, pending: Pair<*, *>) {
    @Suppress("UNCHECKED_CAST")
    val continuation = pending.second as CancellableContinuation<Unit>
    if (state.value !== pending) return
    state.value = null
    if (!continuation.isActive) return
    val disclosure = pending.first as WechatDisclosure
    if (bridge.recordConsent(disclosure.generation, disclosure.userId, disclosure.version)) continuation.resume(Unit) else continuation.cancel()
}
