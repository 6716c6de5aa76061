/*
 * Keeps the state of a suspended updateDraft call on an ExpenseDraftModel and resumes it by
 * calling updateDraft again with itself as the last argument.
 */
package app.expense.ui;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseDraftModel.updateDraft.
public final class ImportContinuation extends ContinuationImpl {
    public ExpenseDraftModel savedModel;
    public Object result;
    public int label;
    public final ExpenseDraftModel model;

    public ImportContinuation(ExpenseDraftModel expenseDraftModel, Continuation continuation) {
        super(continuation);
        this.model = expenseDraftModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stores the value the coroutine was resumed with, which may wrap a failure.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.model.updateDraft(0, null, null, null, null, null, this);
    }
}
