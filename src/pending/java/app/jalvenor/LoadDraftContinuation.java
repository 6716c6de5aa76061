/*
 * Suspended state for JalvenorViewModel.saveStopMemo: nine saved values (the view model, strings,
 * objects, a Serializable and an XpCanvas) plus a long, along with the last result and label.
 */
package app.jalvenor;

import com.ixtanor.core.shared.XpCanvas;

import java.io.Serializable;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadDraftContinuation extends ContinuationImpl {
    public JalvenorViewModel L$0;
    public String L$1;
    public Object L$2;
    public Object L$3;
    public String L$4;
    public Object L$5;
    public Object L$6;
    public Serializable L$7;
    public XpCanvas L$8;
    public long J$0;
    public Object result;
    public int label;
    public final JalvenorViewModel this$0;

    public LoadDraftContinuation(JalvenorViewModel jalvenorViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = jalvenorViewModel;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resumption when saveStopMemo is re-entered with this object as its
        // continuation.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.saveStopMemo(null, null, null, null, null, null, this);
    }
}
