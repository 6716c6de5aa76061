/*
 * Edge joining two map items, identified by the integers fromItem and toItem.
 */
package com.ixtanor.core.shared;

public final class XpMapEdge {
    public static final int $stable = 8;
    public int fromItem;
    public int toItem;
    
    public XpMapEdge() {
        super();
    }
}
