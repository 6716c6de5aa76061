/*
 * Three reachability states, each carrying an int wire code.
 */
package com.ixtanor.core.shared;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Network reachability states. */
public enum NetworkState {
  UNKNOWN(0),
  UNAVAILABLE(1),
  AVAILABLE(2);

  private static final EnumEntries<NetworkState> $ENTRIES = EnumEntriesKt.enumEntries(values());
  /**
   * Kept apart from the ordinal, so reordering the constants does not change the codes 0, 1 and 2.
   */
  private final int wire;

  NetworkState(int wire) {
    this.wire = wire;
  }

  public static EnumEntries<NetworkState> getEntries() {
    return $ENTRIES;
  }

  public final int getWire() {
    return wire;
  }
}
