/*
 * Share result holding a token and a url, both of which may be null.
 */
package com.ixtanor.core.shared;

public final class XpShare {
    public static final int $stable = 8;
    public String token;
    public String url;
    
    public XpShare() {
        super();
    }
}
