/*
 * Suspended state for JalvenorViewModel.onLocaleChanged: it keeps the view model, an XpCanvas, a
 * string and a long, along with the last result and resume label.
 */
package app.jalvenor;

import com.ixtanor.core.shared.XpCanvas;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CanvasContinuation extends ContinuationImpl {
    public JalvenorViewModel L$0;
    public XpCanvas L$1;
    public String L$2;
    public long J$0;
    public Object result;
    public int label;
    public final JalvenorViewModel this$0;

    public CanvasContinuation(JalvenorViewModel jalvenorViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = jalvenorViewModel;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks re-entry into onLocaleChanged with this object as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.onLocaleChanged(null, this);
    }
}
