/*
 * Edit intent whose kind is set by the constructor; every index field starts at -1 and
 * transportMode at TransportMode.NONE's code, so an unset index can be told apart from index 0.
 */
package com.ixtanor.core.shared;

/** One edit intent. */
public final class XpEdit {
  public static final int $stable = 8;
  public int kind;
  public int dayIndex = -1;
  public int targetIndex = -1;
  public int targetDayIndex = -1;
  public int searchIndex = -1;
  public int transportMode = TransportMode.NONE.getCode();
  public String targetId;
  public String otherId;
  public String searchId;
  public String stringValue;
  public Long intValue;
  public XpEdit(int kind) { this.kind = kind; }
}
