package app.trip.ui2;

import android.content.Context;

import app.ui.callbacks.Action2;
import app.ui.callbacks.MutableState;

import app.update.ExpenseViewModel;
import app.update.CheckResult;
import app.update.InstallRequested;
import app.update.ManualFeedback;
import app.update.UpdateEvent;
import app.update.UpdateInstaller;

import app.ledger.ui.LedgerUiHelpers;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collects update events. Event types other than the two handled here are ignored.
 */
public final class TripSyncHandler implements FlowCollector {
    public final Action2 tripRepository;
    public final androidx.lifecycle.O_2 lifecycleOwner;
    public final MutableState preferences;
    public final TripPanelState sessionStore;
    public final N3.d_2 scope;
    public final MutableState syncPreferences;
    public final MutableState cachePreferences;
    public final ExpenseViewModel syncService;
    public final Context context;
    public final c.j_2 launcher;
    public final UpdateInstaller notifier;

    public TripSyncHandler(Action2 mutableState, androidx.lifecycle.O_2 lifecycleOwner, MutableState mutableState2, TripPanelState panelToggleStore, N3.d_2 coroutineScope, MutableState autoPlayStore, MutableState showBackdropStore, ExpenseViewModel sessionConfigStore, Context context, c.j_2 launcher, UpdateInstaller cacheStore) {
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
            // Records 1 when no newer version exists and 2 for any other result.
            this.tripRepository.setIntValue(((ManualFeedback) updateEvent).result == CheckResult.NoNewVersion ? 1 : 2);
        } else if (updateEvent instanceof InstallRequested) {
            androidx.lifecycle.O_2 lifecycleOwner = this.lifecycleOwner;
            // Install requests are acted on only when isResumedAndEnabled returns true. Otherwise
            // they are dropped, not queued.
            if (LedgerUiHelpers.isResumedAndEnabled(lifecycleOwner, this.preferences)) {
                // The requested version code and the final true are passed through to
                // startDownloadIfIdle unchanged.
                LedgerUiHelpers.startDownloadIfIdle(this.sessionStore, this.scope, lifecycleOwner, this.preferences, this.syncPreferences, this.cachePreferences, this.syncService, this.context, this.launcher, this.notifier, ((InstallRequested) updateEvent).version.versionCode, true);
            }
        }
        // Always returns Unit without suspending.
        return Unit.INSTANCE;
    }
}
