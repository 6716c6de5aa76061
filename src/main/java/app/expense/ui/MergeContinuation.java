/*
 * Keeps a suspended updateField call, including a saved object and a kotlinx Mutex, and resumes
 * updateField with itself as the continuation.
 */
package app.expense.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseDraftModel.updateField.
public final class MergeContinuation extends ContinuationImpl {
    public ExpenseDraftModel savedModel;
    public Object savedObject;
    /**
     * Keeps a kotlinx.coroutines Mutex reachable while updateField is suspended.
     */
    public kotlinx.coroutines.sync.Mutex savedLock;
    public Object result;
    public int label;
    public final ExpenseDraftModel model;

    public MergeContinuation(ExpenseDraftModel expenseDraftModel, ContinuationImpl continuation) {
        super(continuation);
        this.model = expenseDraftModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.model.updateField(null, this);
    }
}
