/*
 * Carries one suspended refreshLedger call between suspensions and re-enters that method, passing
 * itself, when the coroutine resumes.
 */
package app.expense.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseRepository.refreshLedger.
public final class ComputeContinuation extends ContinuationImpl {
    public ExpenseRepository savedRepository;
    public Object result;
    public int label;
    public final ExpenseRepository repository;

    public ComputeContinuation(ExpenseRepository expenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = expenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the top bit, so a label of 2 becomes Integer.MIN_VALUE + 2 and its low bits
        // survive.
        this.label |= Integer.MIN_VALUE;
        return this.repository.refreshLedger(this);
    }
}
