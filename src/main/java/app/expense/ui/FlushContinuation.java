/*
 * Stores the locals of a suspended fetchLedger call (the repository, a ledger, a long and two
 * flags) and re-enters fetchLedger with itself when the coroutine resumes.
 */
package app.expense.ui;

import com.ixtanor.core.shared.XpLedger;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseRepository.fetchLedger.
public final class FlushContinuation extends ContinuationImpl {
    public ExpenseRepository savedRepository;
    public XpLedger savedLedger;
    public long savedLong;
    public boolean savedFirstFlag;
    public boolean savedSecondFlag;
    public Object result;
    public int label;
    public final ExpenseRepository repository;

    public FlushContinuation(ExpenseRepository expenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = expenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit changes here; with label 3 the result is Integer.MIN_VALUE + 3.
        this.label |= Integer.MIN_VALUE;
        return this.repository.fetchLedger(0L, false, false, this);
    }
}
