/*
 * Holds the locals of a suspended commitExpenseDraft call (repository, draft model, ledger, a
 * string and a long) and on resumption stores the delivered value, flags label and re-enters
 * commitExpenseDraft with itself.
 */
package app.expense.ui;

import com.ixtanor.core.shared.XpLedger;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseRepository.commitExpenseDraft.
public final class LoadLedgerContinuation extends ContinuationImpl {
    /**
     * Each saved field keeps one local alive across a suspension point.
     */
    public ExpenseRepository savedRepository;
    public ExpenseDraftModel savedDraftModel;
    public XpLedger savedLedger;
    public String savedString;
    public long savedLong;
    public Object result;
    public int label;
    public final ExpenseRepository repository;

    public LoadLedgerContinuation(ExpenseRepository expenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = expenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.commitExpenseDraft(null, this);
    }
}
