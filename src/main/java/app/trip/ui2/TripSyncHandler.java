/*
 * Reacts to update events collected from a flow. A ManualFeedback writes a result code into
 * tripRepository. An InstallRequested starts a download through LedgerUiHelpers, but only when
 * LedgerUiHelpers.isResumedAndEnabled accepts the lifecycle and preferences. Every other event
 * type is ignored, and emit returns Unit without suspending. Most fields are held only to be
 * passed on to startDownloadIfIdle.
 */
package app.trip.ui2;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.lifecycle.Lifecycle;

import app.update.ExpenseViewModel;
import app.update.CheckResult;
import app.update.InstallRequested;
import app.update.ManualFeedback;
import app.update.UpdateEvent;
import app.update.UpdateInstaller;

import app.ledger.ui.LedgerUiHelpers;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.FlowCollector;

public final class TripSyncHandler implements FlowCollector {
    public final MutableIntState tripRepository;
    public final Lifecycle lifecycleOwner;
    public final MutableState preferences;
    public final TripPanelState sessionStore;
    public final CoroutineScope scope;
    public final MutableState syncPreferences;
    public final MutableState cachePreferences;
    public final ExpenseViewModel syncService;
    public final Context context;
    public final ActivityResultLauncher launcher;
    public final UpdateInstaller notifier;

    /**
     * Constructor parameter names differ from the fields they fill; the values are assigned by
     * position. For example, autoPlayStore goes to syncPreferences and cacheStore goes to
     * notifier.
     */
    public TripSyncHandler(MutableIntState mutableState, Lifecycle lifecycleOwner, MutableState mutableState2, TripPanelState panelToggleStore, CoroutineScope coroutineScope, MutableState autoPlayStore, MutableState showBackdropStore, ExpenseViewModel sessionConfigStore, Context context, ActivityResultLauncher launcher, UpdateInstaller cacheStore) {
        this.tripRepository = mutableState;
        this.lifecycleOwner = lifecycleOwner;
        this.preferences = mutableState2;
        this.sessionStore = panelToggleStore;
        this.scope = coroutineScope;
        this.syncPreferences = autoPlayStore;
        this.cachePreferences = showBackdropStore;
        this.syncService = sessionConfigStore;
        this.context = context;
        this.launcher = launcher;
        this.notifier = cacheStore;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        UpdateEvent updateEvent = (UpdateEvent) obj;
        if (updateEvent instanceof ManualFeedback) {
            // Code 1 means the check reported NoNewVersion; any other CheckResult stores 2.
            this.tripRepository.setIntValue(((ManualFeedback) updateEvent).getResult() == CheckResult.NoNewVersion ? 1 : 2);
        } else if (updateEvent instanceof InstallRequested) {
            Lifecycle lifecycleOwner = this.lifecycleOwner;
            if (LedgerUiHelpers.isResumedAndEnabled(lifecycleOwner, this.preferences)) {
                // Passes the requested version's code, together with the same lifecycle and
                // preferences that were checked just above.
                LedgerUiHelpers.startDownloadIfIdle(this.sessionStore, this.scope, lifecycleOwner, this.preferences, this.syncPreferences, this.cachePreferences, this.syncService, this.context, this.launcher, this.notifier, ((InstallRequested) updateEvent).getVersion().getVersionCode(), true);
            }
        }
        return Unit.INSTANCE;
    }
}
