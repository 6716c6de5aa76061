/*
 * Two int codes, MEMBER 1 and PARTICIPANT 2; the private constructor leaves INSTANCE as the only
 * object.
 */
package com.ixtanor.core.shared;

/** Person kind constants. */
public final class PersonKind {
  public static final int $stable = 0;

  public static final PersonKind INSTANCE = new PersonKind();

  public static final int MEMBER = 1;

  public static final int PARTICIPANT = 2;

  private PersonKind() {}
}
