/*
 * Versioned participant roster with a canManage flag; mode defaults to 1, and participants
 * defaults to a read-only empty list.
 */
package com.ixtanor.core.shared;

public final class XpLedgerRoster {
    public static final int $stable = 8;
    public boolean canManage;
    public long version;
    public int mode = 1;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpLedgerParticipant> participants = kotlin.collections.CollectionsKt.emptyList();
    
    public XpLedgerRoster() {
        super();
    }
}
