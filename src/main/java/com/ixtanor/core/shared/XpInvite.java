/*
 * Invite url, token and expiry, all strings that start null.
 */
package com.ixtanor.core.shared;

public final class XpInvite {
  public static final int $stable = 8;
  public String url;
  public String token;
  public String expiresAt;
}
