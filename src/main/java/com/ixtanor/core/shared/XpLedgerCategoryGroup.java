/*
 * One group per category id, holding totals plus expenseIndexes, which are Integer entries rather
 * than expense objects.
 */
package com.ixtanor.core.shared;

import static kotlin.collections.CollectionsKt.emptyList;

import java.util.List;

public final class XpLedgerCategoryGroup {
  public static final int $stable = 8;
  public String categoryId;
  public String label;
  public List<XpLedgerTotal> totals = emptyList();
  public List<Integer> expenseIndexes = emptyList();
}
