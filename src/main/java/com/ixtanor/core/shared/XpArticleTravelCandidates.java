/*
 * One page of travel targets for an article source, with page and totalElements for paging and the
 * same default pageSize of 20 as XpArticleList.
 */
package com.ixtanor.core.shared;

public final class XpArticleTravelCandidates {
  public static final int $stable = 8;

  public XpArticleSource source = new XpArticleSource();

  public int pageSize = 20;

  public XpArticleTravelTarget[] items = new XpArticleTravelTarget[]{};

  public long totalElements;

  public int page;

  public boolean fromCache;
}
