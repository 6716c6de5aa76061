/*
 * Coroutine body that clears two states and cancels translation on CanvasDetailViewModel whenever
 * the canvas role is not OWNER or loading ended in FAILED or DENIED. It runs without suspending
 * and changes nothing otherwise.
 */
package app.jalvenor;

import com.ixtanor.core.shared.MemberRole;
import com.ixtanor.core.shared.XpCanvas;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class OwnerStateReset extends SuspendLambda implements Function2 {
    public final CanvasDetailViewModel viewModel;
    public final N.b0_2 ownerState;
    public final N.b0_2 tripState;

    public OwnerStateReset(CanvasDetailViewModel canvasDetailViewModel, N.b0_2 mutableState, N.b0_2 mutableState2, Continuation continuation) {
        super(2, continuation);
        this.viewModel = canvasDetailViewModel;
        this.ownerState = mutableState;
        this.tripState = mutableState2;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Passes the view model and both state references to the new instance.
        return new OwnerStateReset(this.viewModel, this.ownerState, this.tripState, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((OwnerStateReset) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Object result = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        CanvasDetailViewModel viewModel = this.viewModel;
        XpCanvas canvas = viewModel.getCanvas();
        // A null canvas counts as a non-owner, so it also triggers the reset. For example, role
        // OWNER with state READY or LOADING leaves everything as is, while role OWNER with state
        // DENIED resets.
        if ((canvas != null ? canvas.getRole() : null) != MemberRole.OWNER || viewModel.getLoadState() == LoadState.FAILED || viewModel.getLoadState() == LoadState.DENIED) {
            // Both states are set to null before cancelTranslation is called, in that order.
            this.ownerState.setValue(null);
            this.tripState.setValue(null);
            viewModel.cancelTranslation();
        }
        return Unit.INSTANCE;
    }
}
