/*
 * Continuation holding a deadline, a key, a result and stateBits. On resumption it re-enters
 * ShareLinkGenerator.checkShareAccess with itself as the continuation.
 */
package app.jalvenor;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public long deadline;
    public String key;
    public Object result;
    public int stateBits;

    public RetryContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Stores the resumed value and sets the sign bit of stateBits, keeping its lower bits,
        // before re-entering with null and zero arguments.
        this.stateBits |= Integer.MIN_VALUE;
        return ShareLinkGenerator.checkShareAccess(null, null, 0L, null, this);
    }
}
