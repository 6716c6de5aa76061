/*
 * Holds the locals of a suspended onNetworkChanged call (a NetworkSnapshot, two ledgers, two longs
 * and a flag) and re-enters onNetworkChanged with itself when resumed.
 */
package app.expense.ui;

import com.ixtanor.core.shared.NetworkSnapshot;
import com.ixtanor.core.shared.XpLedger;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ExpenseRepository.onNetworkChanged.
public final class SnapshotContinuation extends ContinuationImpl {
    public ExpenseRepository savedRepository;
    public NetworkSnapshot savedSnapshot;
    /**
     * Separate slots for two ledgers and two longs, each holding one local across a suspension.
     */
    public XpLedger savedFirstLedger;
    public XpLedger savedSecondLedger;
    public long savedFirstLong;
    public long savedSecondLong;
    public boolean savedFlag;
    public Object result;
    public int label;
    public final ExpenseRepository repository;

    public SnapshotContinuation(ExpenseRepository expenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = expenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.onNetworkChanged(null, this);
    }
}
