/*
 * Integer codes for analytics: two event kinds (exposed, clicked) and three property value types
 * (string, int, bool); the two groups reuse values 1 and 2.
 */
package com.ixtanor.core.shared;

public final class AnalyticsKind {
    public static final AnalyticsKind INSTANCE = new AnalyticsKind();
    public static final int EXPOSED = 1;
    public static final int CLICKED = 2;
    public static final int PROP_STRING = 1;
    public static final int PROP_INT = 2;
    public static final int PROP_BOOL = 3;
    public static final int $stable = 0;

    private AnalyticsKind() {
    }
}
