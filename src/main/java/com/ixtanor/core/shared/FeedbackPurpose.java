/*
 * Feedback purposes, general or account deletion, each carrying a fixed integer code (1 or 2) that
 * getCode returns.
 */
package com.ixtanor.core.shared;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FeedbackPurpose {
    GENERAL(1),
    ACCOUNT_DELETION(2);

    private final int code;

    /**
     * Built once from values(), so getEntries returns both constants in declaration order.
     */
    private static final EnumEntries<FeedbackPurpose> $ENTRIES = EnumEntriesKt.enumEntries(values());

    FeedbackPurpose(int code) {
        this.code = code;
    }

    public static EnumEntries<FeedbackPurpose> getEntries() {
        return $ENTRIES;
    }

    public final int getCode() {
        return this.code;
    }
}
