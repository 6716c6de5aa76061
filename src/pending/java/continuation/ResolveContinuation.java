/*
 * invokeSuspend stores the resumed value, sets the top bit of labelBits, and calls owner.a with a
 * null argument and this object. holder and request stay unset here.
 */
package continuation;

public final class ResolveContinuation extends s3.c_2 {
    public int labelBits;
    public Object resultValue;
    public final Y1.h_2 owner;
    public Y1.h_2 holder;
    public Y1.k_2 request;

    public ResolveContinuation(Y1.h_2 fetchRoutesContinuation, s3.c_2 completion) {
        super(completion);
        this.owner = fetchRoutesContinuation;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return owner.a(null, this);
    }
}
