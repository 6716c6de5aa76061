/*
 * Settlement for one currency: a cent balance per person and the transfers between people, with
 * both lists starting read-only and empty.
 */
package com.ixtanor.core.shared;

public final class XpLedgerSettlement {
    public static final int $stable = 8;
    public String currency;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpSettleBalance> balances = kotlin.collections.CollectionsKt.emptyList();
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpSettleTransfer> transfers = kotlin.collections.CollectionsKt.emptyList();
    
    public XpLedgerSettlement() {
        super();
    }
}
