/*
 * Mutable view of one canvas that stores its content kind and member role as int codes and decodes
 * them on demand through getKind and getRole.
 */
package com.ixtanor.core.shared;

import static kotlin.collections.CollectionsKt.emptyList;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class XpCanvas {
  public static final int $stable = 8;
  public String canvasId;
  public String title;
  public String startDate;
  public int contentKind = ContentKind.TRIP.getCode();
  public List<XpCanvasDay> days = emptyList();
  public List<XpDraftView> drafts = emptyList();
  public boolean isPublic;
  public boolean hasDisplay;
  public boolean hasEditable;
  public boolean fromCache;
  public String localizedDisplayJson;
  public String editableUpdatedAt;
  public boolean readDenied;
  public long displayFetchedAtMs;
  public long editableFetchedAtMs;
  public boolean canEdit;
  public int memberRole = MemberRole.NONE.getCode();
  /**
   * A position in days, not an XpCanvasDay.index value; -1 selects no day.
   */
  public int selectedDayIndex = -1;
  public XpCanvasArticleSource articleSource;

  /** Typed discrete role. */
  public final MemberRole getRole() {
    return MemberRole.Companion.from(memberRole);
  }

  /** Typed discrete canvas kind. */
  public final ContentKind getKind() {
    return ContentKind.Companion.from(contentKind);
  }

  /**
   * Decodes contentKind on each call and compares the result with ROAD_TRIP_ROUTE.
   */
  public final boolean isJalvenor() {
    return getKind() == ContentKind.ROAD_TRIP_ROUTE;
  }

  /**
   * getOrNull returns null for any index outside days: with three days, index 1 yields the second
   * day, while -1 or 3 yields null.
   */
  public final XpCanvasDay getSelectedDay() {
    return CollectionsKt.getOrNull(days, selectedDayIndex);
  }
}
