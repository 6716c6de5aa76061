/*
 * Id, nickname and avatar of one person, each starting null.
 */
package com.ixtanor.core.shared;

public final class XpCollabPerson {
  public static final int $stable = 8;
  public String personId;
  public String nickname;
  public String avatar;
}
