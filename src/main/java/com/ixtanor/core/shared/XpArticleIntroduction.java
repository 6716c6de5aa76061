package com.ixtanor.core.shared;

/** Article source context attached to a canvas day. */
public final class XpArticleIntroduction {
  public static final int $stable = 8;

  public String sourceArticleId;

  public long sourceRevision;

  /**
   * A long here, unlike the int index in XpCanvasDay.
   */
  public long sourceDayIndex;

  public String text;
}
