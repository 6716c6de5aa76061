package app.update;

/**
 * Resumes UpdateInstaller.resolveUpdateFile. invokeSuspend stores the delivered result, sets the
 * top bit of label, then calls resolveUpdateFile(null, this) with itself as continuation.
 */
public final class ResolveVersionContinuation extends s3.c_2 {
    public Object L$0;
    public WebsiteVersion L$1;
    public Q3.d_2 L$2;
    public Object result;
    public int label;
    public final UpdateInstaller this$0;

    public ResolveVersionContinuation(UpdateInstaller arg1, s3.c_2 arg2) {
        super(arg2);
        this.this$0 = arg1;
    }

    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resolveUpdateFile(null, this);
    }
}
