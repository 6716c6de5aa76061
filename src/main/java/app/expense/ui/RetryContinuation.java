/*
 * Keeps the state of a suspended beginExpenseDraft call, including a saved long, and calls
 * beginExpenseDraft again with itself as the continuation on resumption.
 */
package app.expense.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseRepository.beginExpenseDraft.
public final class RetryContinuation extends ContinuationImpl {
    public ExpenseRepository savedRepository;
    public long savedLong;
    public Object result;
    public int label;
    public final ExpenseRepository repository;

    public RetryContinuation(ExpenseRepository expenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = expenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Low bits are kept; label 1 becomes Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;
        return this.repository.beginExpenseDraft(null, false, this);
    }
}
