/*
 * One day of a canvas: its items and map edges, followed by Jalvenor day fields such as stops,
 * segments and the overnight stop.
 */
package com.ixtanor.core.shared;

import static kotlin.collections.CollectionsKt.emptyList;

import java.util.List;

public final class XpCanvasDay {
  public static final int $stable = 8;
  public int index;
  public String date;
  public String theme;
  public List<XpTripItem> items = emptyList();
  public List<XpMapEdge> mapEdges = emptyList();

  // Jalvenor day projection.
  public boolean rbDraft;
  public boolean rbStaying;
  public String title;
  public String dayId;
  public List<String> orderedCities = emptyList();
  /**
   * Starts at -1, outside any list position, like XpCanvas.selectedDayIndex.
   */
  public int overnightStop = -1;
  public String city;
  /**
   * startMinutes, distanceKm and durationMinutes are boxed, so null stays distinct from zero.
   */
  public Long startMinutes;
  public Double distanceKm;
  public Long durationMinutes;
  public int completedCount;
  public String currentSegmentKey;
  public List<XpRbStop> stops = emptyList();
  public List<XpRbSegment> segments = emptyList();
  public XpArticleIntroduction articleIntroduction;
}
