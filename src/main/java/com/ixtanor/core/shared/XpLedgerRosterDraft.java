/*
 * Pending roster edit holding participant changes and an expectedVersion; status starts at the
 * DraftStatus.NONE code and mode at 1, and a null participantCount means unset.
 */
package com.ixtanor.core.shared;

public final class XpLedgerRosterDraft {
    public static final int $stable = 8;
    public int status = com.ixtanor.core.shared.DraftStatus.NONE.getCode();
    public int mode = 1;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpLedgerParticipantChange> participants = kotlin.collections.CollectionsKt.emptyList();
    public long expectedVersion;
    public Long participantCount;
    
    public XpLedgerRosterDraft() {
        super();
    }
}
