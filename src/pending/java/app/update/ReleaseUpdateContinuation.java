package app.update;

/**
 * Resumes ExpenseViewModel.releaseUpdate. invokeSuspend stores the delivered result, sets the top
 * bit of label, then calls releaseUpdate(null, this) with itself as continuation.
 */
public final class ReleaseUpdateContinuation extends s3.c_2 {
    public ExpenseViewModel L$0;
    public DownloadSnapshot L$1;
    public Object result;
    public int label;
    public final ExpenseViewModel this$0;

    public ReleaseUpdateContinuation(ExpenseViewModel arg1, s3.c_2 arg2) {
        super(arg2);
        this.this$0 = arg1;
    }

    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.releaseUpdate(null, this);
    }
}
