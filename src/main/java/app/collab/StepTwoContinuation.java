/*
 * Carries the state of CollabViewModel.createInvite across suspensions. Each resume stores the
 * incoming result and calls createInvite again with this same object.
 */
package app.collab;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of CollabViewModel.createInvite.
public final class StepTwoContinuation extends ContinuationImpl {

    public CollabViewModel first;
    public Object result;
    public CollabViewModel second;
    public int label;
    public final CollabViewModel owner;

    public StepTwoContinuation(CollabViewModel owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the sign bit is added, so the step count held in the low bits of label survives.
        label |= Integer.MIN_VALUE;
        return owner.createInvite(this);
    }
}
