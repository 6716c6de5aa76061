/*
 * Carries a suspended discardDraft call of ExpenseDraftModel and calls discardDraft again, passing
 * itself, when the coroutine resumes.
 */
package app.expense.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseDraftModel.discardDraft.
public final class StoreContinuation extends ContinuationImpl {
    public ExpenseDraftModel savedModel;
    public Object result;
    public int label;
    public final ExpenseDraftModel model;

    public StoreContinuation(ExpenseDraftModel expenseDraftModel, ContinuationImpl continuation) {
        super(continuation);
        this.model = expenseDraftModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit changes, so label 1 becomes Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;
        return this.model.discardDraft(this);
    }
}
