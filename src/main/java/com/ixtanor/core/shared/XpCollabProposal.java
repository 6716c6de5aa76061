/*
 * One POI proposal with a note, a proposer and timestamps; its int status starts at
 * ProposalStatus.PENDING's code and is decoded by getProposalStatus.
 */
package com.ixtanor.core.shared;

public final class XpCollabProposal {
  public static final int $stable = 8;
  public long id;
  public int status = ProposalStatus.PENDING.getCode();
  public long registryPoiId;
  public String poiName;
  public String city;
  public String note;
  public String proposerUserId;
  public String proposerNickname;
  public String createdAt;
  public String decidedAt;
  public boolean canDecide;
  public final ProposalStatus getProposalStatus() { return ProposalStatus.Companion.from(status); }
}
