/*
 * Four bit values that can be OR-ed into one int; for example, EXPENSES | MEMBERS gives 9, and 0
 * means no bit is set.
 */
package com.ixtanor.core.shared;

/** Stale bit constants. */
public final class StaleResources {
  public static final int $stable = 0;

  public static final StaleResources INSTANCE = new StaleResources();

  public static final int EXPENSES = 1;

  public static final int CATEGORIES = 2;

  public static final int BUDGETS = 4;

  public static final int MEMBERS = 8;

  private StaleResources() {}
}
