/*
 * Keeps the state of a suspended archiveCategory call, including one saved long, and resumes that
 * method with itself as the continuation.
 */
package app.expense.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseRepository.archiveCategory.
public final class FetchContinuation extends ContinuationImpl {
    public ExpenseRepository savedRepository;
    /**
     * Holds a long local of archiveCategory across a suspension.
     */
    public long savedLong;
    public Object result;
    public int label;
    public final ExpenseRepository repository;

    public FetchContinuation(ExpenseRepository expenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = expenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR keeps the low bits, so label 1 becomes Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;
        return this.repository.archiveCategory(null, this);
    }
}
