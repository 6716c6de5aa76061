/*
 * Basic user profile: id, nickname and avatar url, each of which may be null.
 */
package com.ixtanor.core.shared;

public final class XpProfile {
    public static final int $stable = 8;
    public String userId;
    public String nickname;
    public String avatarUrl;
    
    public XpProfile() {
        super();
    }
}
