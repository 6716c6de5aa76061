/*
 * Cent amounts in one currency: the overall total, plus the current user's paid amount and share.
 */
package com.ixtanor.core.shared;

public final class XpLedgerTotal {
    public static final int $stable = 8;
    public long totalCents;
    public String currency;
    public long myPaidCents;
    public long myShareCents;
    
    public XpLedgerTotal() {
        super();
    }
}
