/*
 * Suspended state for the static JalvenorViewModel.loadCachedCanvas: it keeps the view model, the
 * last result and the resume label. invokeSuspend re-enters that method with this object.
 */
package app.jalvenor;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlushContinuation extends ContinuationImpl {
    public JalvenorViewModel L$0;
    public Object result;
    public int label;
    public final JalvenorViewModel this$0;

    public FlushContinuation(JalvenorViewModel jalvenorViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = jalvenorViewModel;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return JalvenorViewModel.loadCachedCanvas(this.this$0, this);
    }
}
