/*
 * Stores the locals of a suspended commitRosterDraft call (repository, a Function0 callback, a
 * ledger, a roster draft and a long) and resumes commitRosterDraft with itself as the
 * continuation.
 */
package app.expense.ui;

import com.ixtanor.core.shared.XpLedger;
import com.ixtanor.core.shared.XpLedgerRosterDraft;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseRepository.commitRosterDraft.
public final class RosterDraftContinuation extends ContinuationImpl {
    public ExpenseRepository savedRepository;
    /**
     * A no-argument callback kept reachable while commitRosterDraft is suspended.
     */
    public kotlin.jvm.functions.Function0 savedCallback;
    public XpLedger savedLedger;
    public XpLedgerRosterDraft savedRosterDraft;
    public long savedLong;
    public Object result;
    public int label;
    public final ExpenseRepository repository;

    public RosterDraftContinuation(ExpenseRepository expenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = expenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.commitRosterDraft(null, null, this);
    }
}
