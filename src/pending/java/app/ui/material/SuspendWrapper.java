/*
 * Holds the paused state of ContinuationLambda.emit.
 */
package app.ui.material;

import app.ui.ContinuationLambda;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendWrapper extends ContinuationImpl {
    public Object next;
    public final ContinuationLambda owner;
    public int stateBits;

    public SuspendWrapper(ContinuationLambda wrapper, Continuation continuation) {
        super(continuation);
        this.owner = wrapper;
    }

    @Override
    public Object invokeSuspend(Object value) {
        this.next = value;
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
