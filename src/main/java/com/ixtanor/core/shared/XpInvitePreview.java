/*
 * Summary of the canvas behind an invite, with member and day counts and an alreadyMember flag.
 */
package com.ixtanor.core.shared;

public final class XpInvitePreview {
  public static final int $stable = 8;
  public String canvasId;
  public String title;
  public String inviterNickname;
  public int memberCount;
  public int dayCount;
  public boolean alreadyMember;
}
