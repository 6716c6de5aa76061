/*
 * Continuation object that carries fetchCanvas across suspension and calls it again on resume.
 */
package app.jalvenor;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation state of {@link JalvenorViewModel#fetchCanvas}. */
public final class ResumeStateF extends ContinuationImpl {

    public JalvenorViewModel viewModel;

    public Object result;

    public int label;

    public final JalvenorViewModel stateModel;

    public ResumeStateF(JalvenorViewModel jalvenorViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.stateModel = jalvenorViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit while keeping the lower bits, so label 2 becomes -2147483646; then
        // fetchCanvas runs again with stateModel and this object.
        this.label |= Integer.MIN_VALUE;
        return JalvenorViewModel.fetchCanvas(this.stateModel, this);
    }
}
