/*
 * One roster participant with ids, a display name, a sort position and flags; kind starts at 2
 * unless another value is set.
 */
package com.ixtanor.core.shared;

public final class XpLedgerParticipant {
    public static final int $stable = 8;
    public String userId;
    public boolean active;
    public boolean isMe;
    public boolean isOwner;
    public String participantId;
    public int sortOrder;
    public int kind = 2;
    public String displayName;
    
    public XpLedgerParticipant() {
        super();
    }
}
