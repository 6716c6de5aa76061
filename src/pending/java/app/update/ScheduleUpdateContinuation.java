package app.update;

/**
 * Resumes ExpenseViewModel.scheduleUpdate. invokeSuspend stores the delivered result, sets the top
 * bit of label, then calls scheduleUpdate again with itself.
 */
public final class ScheduleUpdateContinuation extends s3.c_2 {
    public Object L$0;
    public Object L$1;
    public Object result;
    public int label;
    public final ExpenseViewModel this$0;

    public ScheduleUpdateContinuation(ExpenseViewModel arg1, s3.c_2 arg2) {
        super(arg2);
        this.this$0 = arg1;
    }

    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.scheduleUpdate(this);
    }
}
