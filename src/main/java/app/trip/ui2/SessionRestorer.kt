/*
 * Holds the install-permission check back until the expense feed's first load is done, and
 * launches the feed's connectivity watcher along the way; the state holders, scopes, launcher and
 * installer are handed on unchanged.
 */
package app.trip.ui2

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.ledger.ui.LedgerUiHelpers
import app.update.ExpenseViewModel
import app.update.UpdateInstaller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Waits until [ledgerFeed] is ready, starts its connectivity watcher once and then runs the
 * install-permission check.
 */
suspend fun CoroutineScope.restoreSession(
    showGrantEntrance: MutableState<Boolean>,
    sessionResponse: MutableState<Boolean>,
    sessionDone: MutableState<Boolean>,
    sessionPhase: CoroutineScope,
    requestNonce: TripPanelState,
    activity: Context,
    platformUrlGetter: androidx.lifecycle.Lifecycle,
    mainHandler: UpdateInstaller,
    ledgerFeed: ExpenseViewModel,
    observeUiMode: ActivityResultLauncher<Intent>,
) {
    ledgerFeed.awaitInitialLoad()
    // compareAndSet lets only the call that finds started still false flip it, so repeated or
    // concurrent calls launch the watcher at most once.
    if (ledgerFeed.started.compareAndSet(false, true)) {
        // Launched in the feed's own scope, so it is not a child of this coroutine and keeps
        // running after restoreSession returns.
        ledgerFeed.scope.launch { ledgerFeed.watchConnectivity() }
    }
    LedgerUiHelpers.checkInstallPermission(requestNonce, activity, platformUrlGetter, showGrantEntrance, sessionResponse, sessionPhase, sessionDone, ledgerFeed, observeUiMode, mainHandler)
}
