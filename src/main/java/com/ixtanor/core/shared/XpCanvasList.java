/*
 * A list of canvas items with the same fromCache flag and fetch time that XpArticleList carries.
 */
package com.ixtanor.core.shared;

import static kotlin.collections.CollectionsKt.emptyList;

import java.util.List;

public final class XpCanvasList {
  public static final int $stable = 8;
  public List<XpCanvasListItem> items = emptyList();
  public boolean fromCache;
  public long fetchedAtMs;
}
