/*
 * One draft change to a field of a target; status starts at DraftStatus.NONE's code and is decoded
 * by getDraftStatus, and errorCategory starts at 0.
 */
package com.ixtanor.core.shared;

public final class XpDraftView {
  public static final int $stable = 8;
  public int status = DraftStatus.NONE.getCode();
  public int errorCategory;
  public String targetKey;
  public String field;
  public String value;
  public String baseUpdatedAt;
  public final DraftStatus getDraftStatus() { return DraftStatus.Companion.from(status); }
}
