/*
 * Mutable record of one native challenge, with its id, purpose and provider codes, nonce,
 * generation, expiry and state; toString returns a fixed string that names none of the fields.
 */
package com.ixtanor.core.shared;

public final class XpNativeChallenge {
    public static final int $stable = 8;
    public String challengeId;
    public int purpose;
    public int provider;
    public String nonce;
    public long generation;
    public String expiresAt;
    public String state;
    
    public XpNativeChallenge() {
        super();
    }
    
    /** Keeps challenge values out of logs and string dumps. */
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public java.lang.String toString() {
        return "XpNativeChallenge(<redacted>)";
    }
}
