/*
 * Preview of a shared place: name, nickname, address, source version and kind, all strings that
 * may be null.
 */
package com.ixtanor.core.shared;

public final class XpPlaceSharePreview {
    public static final int $stable = 8;
    public String name;
    public String nickname;
    public String address;
    public String sourceVersion;
    public String kind;
    
    public XpPlaceSharePreview() {
        super();
    }
}
