/*
 * Saved state for a suspended PrivacyConsentManager.persistConsent call. On resumption it stores
 * the result, sets the sign bit of flags, and calls persistConsent again with null as the first
 * argument and itself as the continuation.
 */
package app.trip.ui2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationA extends ContinuationImpl {
    public PrivacyConsentManager state;
    public Object result;
    public int flags;
    public final PrivacyConsentManager owner;

    public ContinuationA(PrivacyConsentManager owner, ContinuationImpl prev) {
        super(prev);
        this.owner = owner;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.flags |= Integer.MIN_VALUE;
        return this.owner.persistConsent(null, this);
    }
}
