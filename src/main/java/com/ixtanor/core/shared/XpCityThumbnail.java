package com.ixtanor.core.shared;

/** One city thumbnail URL and version. */
public final class XpCityThumbnail {
  public static final int $stable = 8;
  public String imageId;
  public String url;
  /**
   * Held as text, not as a number.
   */
  public String version;
}
