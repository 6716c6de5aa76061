/*
 * One join request's user, note and creation time, all held as strings.
 */
package com.ixtanor.core.shared;

public final class XpJoinRequest {
  public static final int $stable = 8;
  public String userId;
  public String nickname;
  public String avatar;
  public String note;
  public String createdAt;
}
