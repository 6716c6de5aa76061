package com.ixtanor.core.shared;

public final class XpLedgerPoiGroup {
    public static final int $stable = 8;
    public String poiId;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpLedgerTotal> totals = n3.s_2.d;
    public String poiName;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<java.lang.Integer> expenseIndexes = n3.s_2.d;
    
    public XpLedgerPoiGroup() {
        super();
    }
}
