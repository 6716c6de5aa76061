/*
 * Three int outcomes for a secure byte fetch; OK is 0, so an int left at its default already reads
 * as OK.
 */
package com.ixtanor.core.shared;

/** Status codes for secure byte fetches. */
public final class SecureStatus {
  public static final int $stable = 0;

  public static final SecureStatus INSTANCE = new SecureStatus();

  public static final int OK = 0;

  public static final int NOT_FOUND = 1;

  public static final int FAILURE = 2;

  private SecureStatus() {}
}
