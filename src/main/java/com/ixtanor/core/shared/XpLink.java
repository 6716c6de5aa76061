/*
 * Link token with a raw integer kind that defaults to the LinkKind.UNKNOWN code; getLinkKind maps
 * that integer back through LinkKind.Companion.from.
 */
package com.ixtanor.core.shared;

public final class XpLink {
    public static final int $stable = 8;
    public String token;
    public int kind = com.ixtanor.core.shared.LinkKind.UNKNOWN.getCode();
    
    public XpLink() {
        super();
    }
    
    public final com.ixtanor.core.shared.LinkKind getLinkKind() {
        return com.ixtanor.core.shared.LinkKind.Companion.from(kind);
    }
}
