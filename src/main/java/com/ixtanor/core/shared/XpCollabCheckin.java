/*
 * Who checked in and when, all as strings that start null.
 */
package com.ixtanor.core.shared;

public final class XpCollabCheckin {
  public static final int $stable = 8;
  public String personId;
  public String nickname;
  public String avatar;
  public String checkedAt;
}
