/*
 * Suspended state for JalvenorViewModel.fetchCachedCanvas: it keeps the view model, the last
 * result and the resume label, and re-enters that method with this object.
 */
package app.jalvenor;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation extends ContinuationImpl {
    public JalvenorViewModel L$0;
    public Object result;
    public int label;
    public final JalvenorViewModel this$0;

    public RefreshContinuation(JalvenorViewModel jalvenorViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = jalvenorViewModel;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchCachedCanvas(this);
    }
}
