/*
 * Plain pair of string fields, probe and url, both null until set.
 */
package com.ixtanor.core.shared;

public final class XpMapRequest {
    public static final int $stable = 8;
    public String probe;
    public String url;
    
    public XpMapRequest() {
        super();
    }
}
