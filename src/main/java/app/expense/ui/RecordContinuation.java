/*
 * Keeps the state of a suspended setBudget call, including one saved long, and resumes setBudget
 * with itself as the final argument.
 */
package app.expense.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseRepository.setBudget.
public final class RecordContinuation extends ContinuationImpl {
    public ExpenseRepository savedRepository;
    public long savedLong;
    public Object result;
    public int label;
    public final ExpenseRepository repository;

    public RecordContinuation(ExpenseRepository expenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = expenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stores the resumption value, which can wrap a failure.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.setBudget(0, null, null, this);
    }
}
