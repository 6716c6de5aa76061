/*
 * invokeSuspend records the resumed value, sets the top bit of labelBits, and re-enters owner.b
 * with this object.
 */
package continuation;

public final class ApplyContinuation extends s3.c_2 {
    public int labelBits;
    public Object resultValue;
    public final Y1.k_2 owner;
    public Resolver callback;
    public Y1.k_2 request;

    public ApplyContinuation(Y1.k_2 wechatInstallStatus, s3.c_2 continuation) {
        super(continuation);
        this.owner = wechatInstallStatus;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        // The OR keeps the low bits, so 2 becomes 0x80000002.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.b(null, this);
    }
}
