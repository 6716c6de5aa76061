/*
 * Carries one article asset's bytes with its id, revision and mime type; every reference field
 * starts non-null, as empty bytes or empty strings.
 */
package com.ixtanor.core.shared;

public final class XpArticleAssetBytes {
  public static final int $stable = 8;

  public XpArticleSource source = new XpArticleSource();

  public byte[] bytes = new byte[]{};

  public long revision;

  public String assetId = "";

  public String mime = "";
}
