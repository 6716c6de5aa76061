/*
 * Integer codes for a budget's scope: 1 for public, 2 for personal.
 */
package com.ixtanor.core.shared;

public final class BudgetScope {
    public static final BudgetScope INSTANCE = new BudgetScope();
    public static final int PUBLIC = 1;
    public static final int PERSONAL = 2;
    public static final int $stable = 0;

    private BudgetScope() {
    }
}
