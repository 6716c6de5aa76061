/*
 * Holds one int code, CANVAS 1; 0 matches no share kind.
 */
package com.ixtanor.core.shared;

/** Share kind constants. */
public final class ShareKind {
  public static final int $stable = 0;

  public static final ShareKind INSTANCE = new ShareKind();

  public static final int CANVAS = 1;

  private ShareKind() {}
}
