/*
 * Continuation object that carries discardDraft across suspension and calls it again when resumed.
 */
package app.jalvenor;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation state of {@link JalvenorViewModel#discardDraft}. */
public final class ResumeStateE extends ContinuationImpl {

    public JalvenorViewModel previousModel;

    public JalvenorViewModel viewModel;

    public Object result;

    public int label;

    public final JalvenorViewModel stateModel;

    public ResumeStateE(JalvenorViewModel jalvenorViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.stateModel = jalvenorViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit and keeps the lower bits, so label 1 becomes -2147483647, before
        // discardDraft runs again with null and this object.
        this.label |= Integer.MIN_VALUE;
        return JalvenorViewModel.discardDraft(this.stateModel, null, this);
    }
}
