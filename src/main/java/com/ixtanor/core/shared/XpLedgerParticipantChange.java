/*
 * One requested change to a participant; active defaults to true, so a change that never sets it
 * stays true.
 */
package com.ixtanor.core.shared;

public final class XpLedgerParticipantChange {
    public static final int $stable = 8;
    public String participantId;
    public boolean active = true;
    public String displayName;
    public int sortOrder;
    
    public XpLedgerParticipantChange() {
        super();
    }
}
