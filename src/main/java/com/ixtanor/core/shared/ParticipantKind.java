/*
 * Two int codes, ACCOUNT 1 and COMPANION 2; 0 is unassigned, so an int left at its default matches
 * neither.
 */
package com.ixtanor.core.shared;

/** Participant kind constants. */
public final class ParticipantKind {
  public static final int $stable = 0;

  public static final ParticipantKind INSTANCE = new ParticipantKind();

  public static final int ACCOUNT = 1;

  public static final int COMPANION = 2;

  private ParticipantKind() {}
}
