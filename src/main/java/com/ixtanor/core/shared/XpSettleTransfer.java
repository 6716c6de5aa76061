/*
 * A transfer of cents from one person id to another within a settlement.
 */
package com.ixtanor.core.shared;

public final class XpSettleTransfer {
    public static final int $stable = 8;
    public String from;
    public String to;
    public long cents;
    
    public XpSettleTransfer() {
        super();
    }
}
