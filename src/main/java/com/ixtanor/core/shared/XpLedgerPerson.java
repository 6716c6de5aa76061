/*
 * Ledger person with an id, display name, avatar and flags; kind defaults to 1, unlike
 * XpLedgerParticipant, whose default is 2.
 */
package com.ixtanor.core.shared;

public final class XpLedgerPerson {
    public static final int $stable = 8;
    public String personId;
    public boolean active;
    public String avatar;
    public boolean isMe;
    public int kind = 1;
    public String displayName;
    
    public XpLedgerPerson() {
        super();
    }
}
