/*
 * One page of article list items; nextCursor and nextPage both start null, and pageSize defaults
 * to 20.
 */
package com.ixtanor.core.shared;

public final class XpArticleList {
  public static final int $stable = 8;

  public XpArticleListItem[] items = new XpArticleListItem[]{};

  public String nextCursor;

  public Long nextPage;

  public int pageSize = 20;

  public long fetchedAtMs;

  public boolean fromCache;
}
