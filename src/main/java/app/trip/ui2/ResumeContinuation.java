/*
 * Saved state for a suspended PlanViewModel.restoreAuth call. On resumption it stores the result,
 * sets the sign bit of flags, and calls restoreAuth again with itself.
 */
package app.trip.ui2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public PlanViewModel state;
    public Object result;
    public int flags;
    public final PlanViewModel owner;

    public ResumeContinuation(PlanViewModel owner, ContinuationImpl prev) {
        super(prev);
        this.owner = owner;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.flags |= Integer.MIN_VALUE;
        return this.owner.restoreAuth(this);
    }
}
