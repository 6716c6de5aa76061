/*
 * Error details in public mutable fields; category and scope hold enum codes and default to
 * internal and none.
 */
package com.ixtanor.core.shared;

public final class CoreErrorInfo {
    public boolean retryable;
    public String stableCode;
    public int httpStatus;
    public int category = CoreErrorCategory.INTERNAL.getCode();
    public int scope = CoreErrorScope.NONE.getCode();
    public String displayMessage;
    public static final int $stable = 8;
}
