/*
 * Keeps the state of a suspended createCategory call, including one saved long, and re-enters
 * createCategory with itself as the continuation.
 */
package app.expense.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseRepository.createCategory.
public final class SyncContinuation extends ContinuationImpl {
    public ExpenseRepository savedRepository;
    public long savedLong;
    public Object result;
    public int label;
    public final ExpenseRepository repository;

    public SyncContinuation(ExpenseRepository expenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = expenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit leaves the rest; label 2 becomes Integer.MIN_VALUE + 2.
        this.label |= Integer.MIN_VALUE;
        return this.repository.createCategory(null, null, this);
    }
}
