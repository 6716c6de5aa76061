package app.update;

/**
 * Resumes UpdateChecker.fetchLatestVersion. invokeSuspend stores the delivered result in result,
 * sets the top bit of label, then calls fetchLatestVersion again with itself, so that method
 * continues with these fields.
 */
public final class FetchVersionContinuation extends s3.c_2 {
    public int I$0;
    public int I$1;
    public long J$0;
    public long J$1;
    public long J$2;
    public UpdateChecker L$0;
    public R3.q_2 L$1;
    public Object result;
    public int label;
    public final UpdateChecker this$0;

    public FetchVersionContinuation(UpdateChecker arg1, s3.c_2 arg2) {
        super(arg2);
        this.this$0 = arg1;
    }

    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchLatestVersion(this);
    }
}
