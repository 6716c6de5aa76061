/*
 * Collaboration state of one canvas for the current user: lists of members, join requests,
 * proposals and POI collaboration, plus int codes that the getters decode into ContentKind,
 * MemberRole and AdoptOutcome.
 */
package com.ixtanor.core.shared;

import static kotlin.collections.CollectionsKt.emptyList;

import java.util.List;

public final class XpCollab {
  public static final int $stable = 8;
  public String canvasId;
  public int contentKind = ContentKind.TRIP.getCode();
  public String myUserId;
  public int myRole = MemberRole.NONE.getCode();
  public boolean available;
  public int joinMode = JoinMode.UNKNOWN.getCode();
  public boolean checkinEnabled;
  /**
   * Boxed, so a missing lead time is null rather than 0.
   */
  public Long checkinLeadMinutes;
  public boolean canManage;
  /**
   * The four lists start as read-only empty lists, so fill them by assigning a new list, not by
   * adding.
   */
  public List<XpCollabMember> members = emptyList();
  public List<XpJoinRequest> joinRequests = emptyList();
  public List<XpCollabProposal> proposals = emptyList();
  public List<XpPoiCollab> poiCollab = emptyList();
  public int lastOutcome = AdoptOutcome.UNKNOWN.getCode();

  public final ContentKind getKind() {
    return ContentKind.Companion.from(contentKind);
  }

  public final MemberRole getRole() { return MemberRole.Companion.from(myRole); }

  public final AdoptOutcome getAdoptOutcome() {
    return AdoptOutcome.Companion.from(lastOutcome);
  }
}
