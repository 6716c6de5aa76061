/*
 * Keeps the state of a suspended syncLocalChanges call, including a saved string and long, and
 * resumes syncLocalChanges with itself as the continuation.
 */
package app.expense.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseRepository.syncLocalChanges.
public final class NameContinuation extends ContinuationImpl {
    public ExpenseRepository savedRepository;
    public String savedString;
    public long savedLong;
    public Object result;
    public int label;
    public final ExpenseRepository repository;

    public NameContinuation(ExpenseRepository expenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = expenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit is set; label 1 becomes Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;
        return this.repository.syncLocalChanges(this);
    }
}
