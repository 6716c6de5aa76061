/*
 * Each item gets its own XpArticleSource, while cover starts null and title starts empty.
 */
package com.ixtanor.core.shared;

public final class XpArticleListItem {
  public static final int $stable = 8;

  public XpArticleSource source = new XpArticleSource();

  public XpArticleCover cover;

  public String title = "";

  public boolean unavailable;
  public int articleStatus;
}
