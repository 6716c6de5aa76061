/*
 * Pairs an article source with three id strings, all of which start null.
 */
package com.ixtanor.core.shared;

public final class XpArticleMakeSame {
  public static final int $stable = 8;

  public XpArticleSource source = new XpArticleSource();

  public String roadTripCanvasId;

  public String canvasId;

  public String planSessionUuid;
}
