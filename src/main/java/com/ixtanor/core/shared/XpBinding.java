/*
 * Six has-flags, all false by default, and a mergeHandle string that starts null.
 */
package com.ixtanor.core.shared;

public final class XpBinding {
  public static final int $stable = 8;
  public boolean hasPhone;
  public boolean hasEmail;
  public boolean hasWechat;
  public boolean hasApple;
  public boolean hasGoogle;
  public boolean hasPassword;
  public String mergeHandle;
}
