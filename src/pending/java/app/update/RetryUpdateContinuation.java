package app.update;

/**
 * Resumes ExpenseViewModel.retryUpdate. invokeSuspend stores the delivered result, sets the top
 * bit of label, then calls retryUpdate(0L, this) with itself as continuation.
 */
public final class RetryUpdateContinuation extends s3.c_2 {
    public long J$0;
    public Object L$0;
    public Q3.a_2 L$1;
    public Object result;
    public int label;
    public final ExpenseViewModel this$0;

    public RetryUpdateContinuation(ExpenseViewModel arg1, s3.c_2 arg2) {
        super(arg2);
        this.this$0 = arg1;
    }

    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.retryUpdate(0L, this);
    }
}
