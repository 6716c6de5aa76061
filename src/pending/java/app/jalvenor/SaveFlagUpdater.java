/*
 * Coroutine body that forces a save flag to false when saving is disabled or the view model has no
 * current share key. It runs without suspending and never sets the flag to true. A true flag
 * therefore survives only when the updater is enabled and a key exists.
 */
package app.jalvenor;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveFlagUpdater extends SuspendLambda implements Function2 {
    public final boolean enabled;
    public final CanvasDetailViewModel viewModel;
    public final N.b0_2 saveState;

    public SaveFlagUpdater(boolean z, CanvasDetailViewModel canvasDetailViewModel, N.b0_2 mutableState, Continuation continuation) {
        super(2, continuation);
        this.enabled = z;
        this.viewModel = canvasDetailViewModel;
        this.saveState = mutableState;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new SaveFlagUpdater(this.enabled, this.viewModel, this.saveState, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveFlagUpdater) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Object result = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // For example, enabled true with a key present leaves the state untouched, while enabled
        // false or a null key writes Boolean.FALSE.
        if (!this.enabled || this.viewModel.currentShareKey() == null) {
            this.saveState.setValue(Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
