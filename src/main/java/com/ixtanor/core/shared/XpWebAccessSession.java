/*
 * Web access session with a user id, access token, generation and authenticated flag.
 */
package com.ixtanor.core.shared;

public final class XpWebAccessSession {
    public static final int $stable = 8;
    public String userId;
    public String accessToken;
    public long generation;
    public boolean authenticated;
    
    public XpWebAccessSession() {
        super();
    }
}
