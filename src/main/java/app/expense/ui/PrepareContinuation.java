/*
 * Keeps the state of a suspended validateSubmission call, including a saved Mutex, and resumes
 * validateSubmission with itself as the continuation.
 */
package app.expense.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseDraftModel.validateSubmission.
public final class PrepareContinuation extends ContinuationImpl {
    public ExpenseDraftModel savedModel;
    /**
     * Keeps a kotlinx.coroutines Mutex reachable while validateSubmission is suspended.
     */
    public kotlinx.coroutines.sync.Mutex savedLock;
    public Object result;
    public int label;
    public final ExpenseDraftModel model;

    public PrepareContinuation(ExpenseDraftModel expenseDraftModel, ContinuationImpl continuation) {
        super(continuation);
        this.model = expenseDraftModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.model.validateSubmission(this);
    }
}
