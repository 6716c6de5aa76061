/*
 * One day's group, keyed by dayIndex, with subtotals, POI groups and extraneousIndexes; every list
 * starts as a read-only empty list.
 */
package com.ixtanor.core.shared;

import static kotlin.collections.CollectionsKt.emptyList;

import java.util.List;

public final class XpLedgerDayGroup {
  public static final int $stable = 8;
  public int dayIndex;
  public String date;
  public List<XpLedgerTotal> subtotals = emptyList();
  public List<XpLedgerPoiGroup> poiGroups = emptyList();
  public List<Integer> extraneousIndexes = emptyList();
}
