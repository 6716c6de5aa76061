/*
 * Summary of one account in a merge preview: user id, sign-in providers, trip and collab counts,
 * credit balance and creation time.
 */
package com.ixtanor.core.shared;

public final class XpMergeAccountSummary {
    public static final int $stable = 8;
    public String userId;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<java.lang.String> providers = kotlin.collections.CollectionsKt.emptyList();
    public long tripCount;
    public long collabCount;
    public boolean hasActiveContent;
    public long creditBalance;
    public String createdAt;
    
    public XpMergeAccountSummary() {
        super();
    }
}
