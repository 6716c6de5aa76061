/*
 * Holds the suspended state of LedgerUiKt.resolvePlaceShare between resumptions. It keeps the
 * values that call needs across a suspension: a client, a string, several mutable states, a
 * callback and two flags, along with the last result and the resume label.
 */
package app.jalvenor;

import androidx.compose.runtime.MutableState;
import com.ixtanor.core.shared.CoreClientApi;

import app.ledger.ui2.LedgerUiKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class SubmitContinuation extends ContinuationImpl {
    public Object L$0;
    public CoreClientApi L$1;
    public String L$2;
    public MutableState L$3;
    public MutableState L$4;
    public MutableState L$5;
    public MutableState L$6;
    public Function0 L$7;
    public MutableState L$8;
    public boolean Z$0;
    public boolean Z$1;
    public Object result;
    public int label;

    public SubmitContinuation(Continuation continuation) {
        super(continuation);
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks this as a resumption when resolvePlaceShare is re-entered
        // with this object as its continuation; result carries the value the suspended step
        // produced.
        this.label |= Integer.MIN_VALUE;
        return LedgerUiKt.resolvePlaceShare(null, null, null, null, null, null, null, null, false, false, this);
    }
}
