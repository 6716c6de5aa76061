/*
 * One expense category with custom, archived and canArchive flags, all false by default.
 */
package com.ixtanor.core.shared;

public final class XpLedgerCategory {
  public static final int $stable = 8;
  public String id;
  public String name;
  public boolean custom;
  public boolean archived;
  public boolean canArchive;
  public String icon;
}
