/*
 * invokeSuspend stores the resumed value, sets the top bit of labelBits without changing the low
 * bits, and calls owner.d with five nulls and this object. Apart from owner, the public fields are
 * never assigned in this class.
 */
package continuation;

import d2.m_2;

public final class LoadContinuation extends s3.c_2 {
    public int labelBits;
    public Object resultValue;
    public final Y1.h_2 owner;
    public S1.b_2 request;
    public d2.i_2 listener;
    public S1.c_2 result;
    public int index;
    public m_2 callbackRef;
    public Object state;
    public Y1.h_2 holder;

    public LoadContinuation(Y1.h_2 fetchRoutesContinuation, s3.c_2 completion) {
        super(completion);
        this.owner = fetchRoutesContinuation;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.d(null, null, null, null, null,this);
    }
}
