/*
 * Its three text fields start as empty strings rather than null, and official starts false.
 */
package com.ixtanor.core.shared;

/** Publication facts of an article. */
public final class XpArticlePublication {
  public static final int $stable = 8;
  public boolean official;

  public String publisherLabel = "";

  public String declarationVersion = "";

  public String copyrightNotice = "";
}
