/*
 * Uses the same assetId and revision pair as XpArticleAssetBytes.
 */
package com.ixtanor.core.shared;

/** Cover asset locator. */
public final class XpArticleCover {
  public static final int $stable = 8;

  public String assetId = "";

  public long revision;
}
