/*
 * Stores the locals of a suspended updateRosterDraft call (repository, a RosterEdit, a callback, a
 * ledger, a roster draft and a long) and re-enters updateRosterDraft with itself when resumed.
 */
package app.expense.ui;

import com.ixtanor.core.shared.XpLedger;
import com.ixtanor.core.shared.XpLedgerRosterDraft;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseRepository.updateRosterDraft.
public final class RosterSyncContinuation extends ContinuationImpl {
    public ExpenseRepository savedRepository;
    public RosterEdit savedEdit;
    public z3.a_2 savedCallback;
    public XpLedger savedLedger;
    public XpLedgerRosterDraft savedRosterDraft;
    public long savedLong;
    public Object result;
    public int label;
    public final ExpenseRepository repository;

    public RosterSyncContinuation(ExpenseRepository expenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = expenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR keeps the low bits, so label 2 becomes Integer.MIN_VALUE + 2.
        this.label |= Integer.MIN_VALUE;
        return this.repository.updateRosterDraft(null, null, this);
    }
}
