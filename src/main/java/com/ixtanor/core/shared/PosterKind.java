/*
 * Holds one int code, TRIP 1; a zero value matches no poster kind.
 */
package com.ixtanor.core.shared;

/** Discrete poster kind constants. */
public final class PosterKind {
  public static final int $stable = 0;

  public static final PosterKind INSTANCE = new PosterKind();

  public static final int TRIP = 1;

  private PosterKind() {}
}
