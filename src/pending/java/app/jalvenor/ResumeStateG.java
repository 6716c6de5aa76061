/*
 * Continuation object that carries fetchEditableCanvas across suspension and calls it again on
 * resume.
 */
package app.jalvenor;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation state of {@link JalvenorViewModel#fetchEditableCanvas}. */
public final class ResumeStateG extends ContinuationImpl {

    public JalvenorViewModel viewModel;

    public Object result;

    public int label;

    public final JalvenorViewModel stateModel;

    public ResumeStateG(JalvenorViewModel jalvenorViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.stateModel = jalvenorViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Keeps the value or failure the coroutine was resumed with.
        this.result = obj;
        // Only the top bit changes, so label 0 becomes -2147483648 (Integer.MIN_VALUE) before
        // fetchEditableCanvas is called again.
        this.label |= Integer.MIN_VALUE;
        return JalvenorViewModel.fetchEditableCanvas(this.stateModel, this);
    }
}
