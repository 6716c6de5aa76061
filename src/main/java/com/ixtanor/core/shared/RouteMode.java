/*
 * Four route modes numbered 1 to 4 in sequence; unlike the flag classes these are not bit values,
 * so they cannot be combined.
 */
package com.ixtanor.core.shared;

/** Route mode constants. */
public final class RouteMode {
  public static final int $stable = 0;

  public static final RouteMode INSTANCE = new RouteMode();

  public static final int POINT = 1;

  public static final int FIXED = 2;

  public static final int CURRENT_TO_POINT = 3;

  public static final int PARKING_WALK = 4;

  private RouteMode() {}
}
