/*
 * Coroutine body for the ledger view model: create copies both view models into a fresh instance,
 * and invoke builds it and runs invokeSuspend. The body makes one assignment and never suspends.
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
 * Coroutine body that copies the selected day index from the jalvenor view model into
 * heightTarget.mode.
 */
public final class HeightSyncCoroutine extends SuspendLambda implements Function2 {

    /**
     * Its mode field is overwritten each time the coroutine runs.
     */
    public final LedgerViewModel heightTarget;

    public final JalvenorViewModel viewModel;

    public HeightSyncCoroutine(LedgerViewModel heightSyncTarget, JalvenorViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.heightTarget = heightSyncTarget;
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new HeightSyncCoroutine(this.heightTarget, this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((HeightSyncCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume result is rethrown, leaving mode unchanged.
        ResultKt.throwOnFailure(obj);
        // A plain overwrite with no comparison, so running again with the same index leaves mode
        // as it was.
        this.heightTarget.mode = this.viewModel.getSelectedDayIndex();
        return Unit.INSTANCE;
    }
}
