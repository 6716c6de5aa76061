/*
 * Describes one candidate canvas by id, title and update time; contentKind holds
 * ContentKind.TRIP's code unless set, and articleSource starts null.
 */
package com.ixtanor.core.shared;

public final class XpArticleTravelTarget {
  public static final int $stable = 8;

  public String canvasId = "";

  public String title = "";

  public int contentKind = ContentKind.TRIP.getCode();
  public boolean offlineReadable;

  public String updatedAt = "";

  public XpCanvasArticleSource articleSource;
}
