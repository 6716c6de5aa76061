/*
 * Mutable holder of an article's content and fetch metadata, built through the empty constructor
 * and then filled field by field.
 */
package com.ixtanor.core.shared;

/**
 * Readable state of an Xp-center article.
 */
public final class XpArticleReading {
  public static final int $stable = 8;

  public long revision;
  /**
   * Boxed so it can be null, unlike the primitive revision above it.
   */
  public Long rowVersion;
  public XpArticleSource source = new XpArticleSource();
  public String articleId = "";
  public String title = "";
  public XpArticlePublication publication;
  public String renderJson = "";
  public String localizedStringsJson;
  public String[] assetIds = new String[]{};
  public String etag;
  public boolean cached;
  public boolean fromCache;
  public long fetchedAtMs;
  public int templateKind = 1;

  public XpArticleReading() {}
}
