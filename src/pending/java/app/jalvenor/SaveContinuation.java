/*
 * Suspended state for JalvenorViewModel.loadTranslations: it keeps the view model, two strings and
 * a long, along with the last result and resume label.
 */
package app.jalvenor;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaveContinuation extends ContinuationImpl {
    public JalvenorViewModel L$0;
    public String L$1;
    public String L$2;
    public long J$0;
    public Object result;
    public int label;
    public final JalvenorViewModel this$0;

    public SaveContinuation(JalvenorViewModel jalvenorViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = jalvenorViewModel;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadTranslations(null, this);
    }
}
