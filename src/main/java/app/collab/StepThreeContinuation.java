/*
 * Carries the state of CollabViewModel.loadCollab across suspensions. On resume, the result is
 * saved and loadCollab is entered again with this continuation.
 */
package app.collab;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of CollabViewModel.loadCollab.
public final class StepThreeContinuation extends ContinuationImpl {

    public CollabViewModel first;
    public Object result;
    public CollabViewModel second;
    public int label;
    public final CollabViewModel owner;

    public StepThreeContinuation(CollabViewModel owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the sign bit is added, so the step count held in the low bits of label survives.
        label |= Integer.MIN_VALUE;
        return owner.loadCollab(this);
    }
}
