/*
 * Canvas id of a copied share, and whether the user already owned it.
 */
package com.ixtanor.core.shared;

public final class XpSharedCopy {
    public static final int $stable = 8;
    public String canvasId;
    public boolean alreadyOwned;
    
    public XpSharedCopy() {
        super();
    }
}
