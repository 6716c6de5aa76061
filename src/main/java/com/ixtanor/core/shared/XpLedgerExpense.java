/*
 * Mutable record of one ledger expense: an amount in cents and a currency, payers and shares as
 * per-person cent rows, an optional place, a note, edit and delete rights, and a version.
 */
package com.ixtanor.core.shared;

public final class XpLedgerExpense {
    public static final int $stable = 8;
    public long amountCents;
    public String poiId;
    public String poiName;
    public long id;
    public String merchant;
    public String categoryId;
    public String currency;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpMoneyRow> payers = kotlin.collections.CollectionsKt.emptyList();
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpMoneyRow> shares = kotlin.collections.CollectionsKt.emptyList();
    public String note;
    public long version;
    public boolean canEdit;
    public boolean canDelete;
    public String source;
    public String createdAt;
    public String createdBy;
    /**
     * Both day indexes are boxed, so null means unset rather than day 0.
     */
    public Long dayIndex;
    public Long effectiveDayIndex;
    public String expenseDate;
    
    public XpLedgerExpense() {
        super();
    }
}
