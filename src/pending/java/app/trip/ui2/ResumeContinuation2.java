/*
 * Continuation frame for PlanViewModel.execute. On resume it stores the incoming result and
 * re-enters execute with a null first argument, so this frame is the only input execute gets on
 * re-entry.
 */
package app.trip.ui2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation2 extends ContinuationImpl {
    public PlanViewModel viewModel;
    public Object result;
    public int label;
    public final PlanViewModel owner;

    public ResumeContinuation2(PlanViewModel planViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = planViewModel;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the call as a resumption of the suspended method
        this.label |= 0x80000000;
        return this.owner.execute(null, this);
    }
}
