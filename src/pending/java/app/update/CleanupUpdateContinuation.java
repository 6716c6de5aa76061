package app.update;

/**
 * Resumes ExpenseViewModel.cleanupUpdate. invokeSuspend stores the delivered result, sets the top
 * bit of label, then calls cleanupUpdate again, passing itself as the continuation.
 */
public final class CleanupUpdateContinuation extends s3.c_2 {
    public ExpenseViewModel L$0;
    public Q3.a_2 L$1;
    public DownloadSnapshot L$2;
    public Object result;
    public int label;
    public final ExpenseViewModel this$0;

    public CleanupUpdateContinuation(ExpenseViewModel arg1, s3.c_2 arg2) {
        super(arg2);
        this.this$0 = arg1;
    }

    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.cleanupUpdate(this);
    }
}
