/*
 * Coroutine body that hands ten captured values to LedgerUiHelpers.checkInstallPermission once and
 * completes with Unit. Constructor parameter names do not match the fields they fill. create, the
 * constructor and the helper call each use a different order, so any change to one ordering must
 * be mirrored in the others. invoke builds a fresh instance through create and runs it with Unit.
 */
package app.trip.ui2;

import android.content.Context;

import app.ledger.ui.LedgerUiHelpers;

import app.ui.callbacks.MutableState;

import app.update.ExpenseViewModel;
import app.update.UpdateInstaller;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SyncCoroutine extends SuspendLambda implements Function2 {
    public final TripPanelState sessionStore;
    public final Context context;
    public final androidx.lifecycle.O_2 lifecycleOwner;
    public final MutableState preferences;
    public final MutableState syncPreferences;
    public final N3.d_2 scope;
    public final MutableState cachePreferences;
    public final ExpenseViewModel syncService;
    public final c.j_2 launcher;
    public final UpdateInstaller notifier;

    /**
     * Mapping by position: insets to preferences, paddingValues to syncPreferences, modifier to
     * cachePreferences, layoutDirection to scope, paneState to sessionStore, textMeasurer to
     * context, jobQueue to lifecycleOwner, tripRepository to notifier, density to syncService, and
     * fontFamilyResolver to launcher.
     */
    public SyncCoroutine(MutableState insets, MutableState paddingValues, MutableState modifier, N3.d_2 layoutDirection, TripPanelState paneState, Context textMeasurer, androidx.lifecycle.O_2 jobQueue, UpdateInstaller tripRepository, ExpenseViewModel density, c.j_2 fontFamilyResolver, Continuation continuation) {
        super(2, continuation);
        this.sessionStore = paneState;
        this.context = textMeasurer;
        this.lifecycleOwner = jobQueue;
        this.preferences = insets;
        this.syncPreferences = paddingValues;
        this.scope = layoutDirection;
        this.cachePreferences = modifier;
        this.syncService = density;
        this.launcher = fontFamilyResolver;
        this.notifier = tripRepository;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation completion) {
        TripPanelState panelToggleStore = this.sessionStore;
        Context context = this.context;
        androidx.lifecycle.O_2 lifecycleOwner = this.lifecycleOwner;
        MutableState mutableState = this.preferences;
        MutableState mutableState2 = this.syncPreferences;
        N3.d_2 coroutineScope = this.scope;
        MutableState mutableState3 = this.cachePreferences;
        ExpenseViewModel expenseViewModel = this.syncService;
        c.j_2 activityLauncher = this.launcher;
        // Reorders the fields back into constructor order, so the copy holds every value in the
        // same field as the original.
        return new SyncCoroutine(mutableState, mutableState2, mutableState3, coroutineScope, panelToggleStore, context, lifecycleOwner, this.notifier, expenseViewModel, activityLauncher, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((SyncCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        a1.d_2.D($result);
        // Arguments follow the helper's own order, which starts with sessionStore and context
        // rather than the constructor's first parameters.
        LedgerUiHelpers.checkInstallPermission(this.sessionStore, this.context, this.lifecycleOwner, this.preferences, this.syncPreferences, this.scope, this.cachePreferences, this.syncService, this.launcher, this.notifier);
        return Unit.INSTANCE;
    }
}
