/*
 * Defines four int flags whose values 1, 2, 4 and 8 are separate bits, so they can be OR-ed into
 * one mask; for example, GLOBAL_START | DAY_START gives 5.
 */
package com.ixtanor.core.shared;

/** Road-book overview flags. */
public final class JalvenorOverviewFlags {
  public static final int $stable = 0;
  public static final JalvenorOverviewFlags INSTANCE = new JalvenorOverviewFlags();
  public static final int GLOBAL_START = 1;
  public static final int GLOBAL_END = 2;
  public static final int DAY_START = 4;
  public static final int OVERNIGHT = 8;

  private JalvenorOverviewFlags() {
  }
}
