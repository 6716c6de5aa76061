/*
 * User session: generation, user id, profile fields, linked sign-in methods, agreed terms version
 * and locale, with the state kept as an integer code.
 */
package com.ixtanor.core.shared;

public final class XpSession {
    public static final int $stable = 8;
    public long generation;
    public String userId;
    public int state = com.ixtanor.core.shared.SessionState.SIGNED_OUT.getCode();
    public String avatar;
    public boolean hasEmail;
    public boolean hasPhone;
    public boolean hasWechat;
    public boolean hasApple;
    public boolean hasPassword;
    public String nickname;
    public String agreedTermsVersion;
    public String preferredLocale;
    
    public XpSession() {
        super();
    }
    
    /**
     * True only when the state code maps to SessionState.SIGNED_IN, so the SIGNED_OUT default
     * gives false.
     */
    public final boolean getSignedIn() {
        return getSessionState() == com.ixtanor.core.shared.SessionState.SIGNED_IN;
    }
    
    public final com.ixtanor.core.shared.SessionState getSessionState() {
        return com.ixtanor.core.shared.SessionState.Companion.from(state);
    }
}
