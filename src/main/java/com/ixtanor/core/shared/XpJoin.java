/*
 * Result of a join for one canvas; status and role are int codes, and getJoinStatus decodes
 * status.
 */
package com.ixtanor.core.shared;

public final class XpJoin {
  public static final int $stable = 8;
  public String canvasId;
  public int status = JoinStatus.UNKNOWN.getCode();
  public int role = MemberRole.NONE.getCode();
  public final JoinStatus getJoinStatus() { return JoinStatus.Companion.from(status); }
}
