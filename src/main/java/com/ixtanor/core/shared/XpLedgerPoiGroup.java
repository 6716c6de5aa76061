/*
 * Groups ledger figures under one place id and name: a list of XpLedgerTotal entries and a list of
 * integer expense indexes, both starting as read-only empty lists.
 */
package com.ixtanor.core.shared;

public final class XpLedgerPoiGroup {
    public static final int $stable = 8;
    public String poiId;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpLedgerTotal> totals = kotlin.collections.CollectionsKt.emptyList();
    public String poiName;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<java.lang.Integer> expenseIndexes = kotlin.collections.CollectionsKt.emptyList();
    
    public XpLedgerPoiGroup() {
        super();
    }
}
