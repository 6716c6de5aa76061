/*
 * Carries a suspended loadFromUri call of ReceiptImageLoader and calls loadFromUri again, passing
 * itself, when resumed.
 */
package app.expense.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ReceiptImageLoader.loadFromUri.
public final class LoadContinuation extends ContinuationImpl {
    public ReceiptImageLoader savedLoader;
    public Object result;
    public int label;
    public final ReceiptImageLoader loader;

    public LoadContinuation(ReceiptImageLoader receiptImageLoader, ContinuationImpl continuation) {
        super(continuation);
        this.loader = receiptImageLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR sets the top bit only; a label of 1 becomes Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;
        return this.loader.loadFromUri(null, this);
    }
}
