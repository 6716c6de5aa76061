/*
 * Primitive lat and lng default to 0.0 and cannot be null, so has is the separate flag kept beside
 * them.
 */
package com.ixtanor.core.shared;

public final class XpGeo {
  public static final int $stable = 8;
  public boolean has;
  public double lat;
  public double lng;
}
