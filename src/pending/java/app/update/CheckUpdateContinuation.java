package app.update;

/**
 * Resumes ExpenseViewModel.checkUpdate. It stores the delivered result, sets the top bit of label
 * and calls checkUpdate(false, this) again with itself as continuation.
 */
public final class CheckUpdateContinuation extends s3.c_2 {
    public Object L$0;
    public Q3.a_2 L$1;
    public boolean Z$0;
    public Object result;
    public int label;
    public final ExpenseViewModel this$0;

    public CheckUpdateContinuation(ExpenseViewModel arg1, s3.c_2 arg2) {
        super(arg2);
        this.this$0 = arg1;
    }

    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.checkUpdate(false, this);
    }
}
