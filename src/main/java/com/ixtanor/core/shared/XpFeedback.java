/*
 * Carries only the id of a feedback entry, which is null until set.
 */
package com.ixtanor.core.shared;

public final class XpFeedback {
  public static final int $stable = 8;
  public String feedbackId;
}
