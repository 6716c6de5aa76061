/*
 * Keeps the saved values and progress of CollabViewModel.createInvitePoster between suspensions.
 * invokeSuspend records the delivered result and re-enters the method with this object as its
 * continuation.
 */
package app.collab;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of CollabViewModel.createInvitePoster.
public final class StepOneContinuation extends ContinuationImpl {

    public CollabViewModel first;
    public Object result;
    public CollabViewModel second;
    public int label;
    public final CollabViewModel owner;

    public StepOneContinuation(CollabViewModel owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The OR flags a resumption and keeps the low bits of label unchanged.
        label |= Integer.MIN_VALUE;
        return owner.createInvitePoster(this);
    }
}
