/*
 * Holds a suspended processImageFile call of ReceiptImageLoader and calls processImageFile again,
 * passing itself, once resumed.
 */
package app.expense.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ReceiptImageLoader.processImageFile.
public final class ProcessImageContinuation extends ContinuationImpl {
    public ReceiptImageLoader savedLoader;
    public Object result;
    public int label;
    public final ReceiptImageLoader loader;

    public ProcessImageContinuation(ReceiptImageLoader receiptImageLoader, ContinuationImpl continuation) {
        super(continuation);
        this.loader = receiptImageLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit is set, so label 1 turns into Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;
        return this.loader.processImageFile(false, null, this);
    }
}
