/*
 * Lists the accounts in a merge and the user id picked by default to survive it.
 */
package com.ixtanor.core.shared;

public final class XpMergePreview {
    public static final int $stable = 8;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpMergeAccountSummary> accounts = kotlin.collections.CollectionsKt.emptyList();
    public String defaultSurvivorUserId;
    
    public XpMergePreview() {
        super();
    }
}
