package com.ixtanor.core.shared;

/** Article source of a canvas. */
public final class XpCanvasArticleSource {
  public static final int $stable = 8;

  public String workId = "";

  public String articleId;

  /**
   * Nullable, unlike the primitive revision in XpArticleCover.
   */
  public Long revision;
}
