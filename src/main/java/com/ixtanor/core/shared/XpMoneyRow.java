/*
 * One person's amount in cents, used for expense payers and shares.
 */
package com.ixtanor.core.shared;

public final class XpMoneyRow {
    public static final int $stable = 8;
    public String personId;
    public long cents;
    
    public XpMoneyRow() {
        super();
    }
}
