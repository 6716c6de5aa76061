/*
 * One member whose role code defaults to MemberRole.NONE and is decoded by getMemberRole; isMe
 * starts false.
 */
package com.ixtanor.core.shared;

public final class XpCollabMember {
  public static final int $stable = 8;
  public int role = MemberRole.NONE.getCode();
  public String userId;
  public String nickname;
  public String avatar;
  public String joinedAt;
  public boolean isMe;
  public final MemberRole getMemberRole() { return MemberRole.Companion.from(role); }
}
