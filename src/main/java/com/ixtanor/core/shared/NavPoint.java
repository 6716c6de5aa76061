package com.ixtanor.core.shared;

/**
 * Immutable map coordinate/name pair.
 */
public final class NavPoint {
  public static final int $stable = 0;
  private final double lat;
  private final double lng;
  private final String name;

  /**
   * No check is made on the values, so a null name or an out-of-range coordinate is stored as
   * given.
   */
  public NavPoint(double lat, double lng, String name) {
    this.lat = lat;
    this.lng = lng;
    this.name = name;
  }

  public final double getLat() {
    return lat;
  }

  public final double getLng() {
    return lng;
  }

  public final String getName() {
    return name;
  }
}
