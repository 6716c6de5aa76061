/*
 * One person's settlement balance in cents, keyed by person id.
 */
package com.ixtanor.core.shared;

public final class XpSettleBalance {
    public static final int $stable = 8;
    public String personId;
    public long cents;
    
    public XpSettleBalance() {
        super();
    }
}
