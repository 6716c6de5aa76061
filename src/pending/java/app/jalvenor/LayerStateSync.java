/*
 * Coroutine body that runs once per launch without suspending; create copies the two view models
 * into a new instance, and invoke runs it at once. Each run writes two fields of the
 * LedgerViewModel.
 */
package app.jalvenor;

import app.expense.ui.LedgerViewModel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that copies canvas state from the jalvenor view model into the ledger view model.
 */
public final class LayerStateSync extends SuspendLambda implements Function2 {

    /**
     * The LedgerViewModel whose flag and mutex fields each run writes.
     */
    public final LedgerViewModel syncTarget;

    public final JalvenorViewModel viewModel;

    public LayerStateSync(LedgerViewModel layerStateViewModel, JalvenorViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.syncTarget = layerStateViewModel;
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LayerStateSync(this.syncTarget, this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LayerStateSync) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed resume result, so neither field is written.
        ResultKt.throwOnFailure(obj);
        // flag is set from a single read of isJalvenorCanvas per run.
        this.syncTarget.flag = this.viewModel.isJalvenorCanvas();
        // On every run, a new CanvasActionLambda bound to this view model, with 0 as its second
        // argument, replaces whatever mutex held.
        this.syncTarget.mutex = new CanvasActionLambda(this.viewModel, 0);
        return Unit.INSTANCE;
    }
}
