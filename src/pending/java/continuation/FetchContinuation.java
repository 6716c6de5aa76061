/*
 * invokeSuspend saves the resumed value in resultValue and sets the top bit of labelBits, which
 * keeps the low bits unchanged. It then calls the static Y1.h_2.b with owner, six nulls and this
 * object. Every field other than owner is public and unset here.
 */
package continuation;

import X1.m_2;

public final class FetchContinuation extends s3.c_2 {
    public int labelBits;
    public Object resultValue;
    public final Y1.h_2 owner;
    public d2.m_2 context;
    public d2.i_2 listener;
    public S1.b_2 request;
    public S1.c_2 result;
    public int index;
    public Object state;
    public Y1.h_2 holder;
    public m_2 callback;

    public FetchContinuation(Y1.h_2 fetchRoutesContinuation, s3.c_2 completion) {
        super(completion);
        this.owner = fetchRoutesContinuation;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return Y1.h_2.b(this.owner, null, null, null, null,null,null, this);
    }
}
