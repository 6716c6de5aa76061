/*
 * Editable expense draft holding the amount as text, payers and shares as XpMoneyRow lists, and a
 * split-mode code that getSplit decodes.
 */
package com.ixtanor.core.shared;

import static kotlin.collections.CollectionsKt.emptyList;

import java.util.List;

public final class XpExpenseDraft {
  public static final int $stable = 8;
  public String draftId;
  public String amountText;
  public String merchant;
  public String expenseDate;
  public String poiId;
  public String note;
  public String source;
  public boolean valid;
  public boolean autoMatched;
  public boolean recognizing;
  public boolean dayMismatch;
  /**
   * dayIndex and fallbackDayIndex are boxed, so either can be null, which is distinct from day 0.
   */
  public Long fallbackDayIndex;
  public Long dayIndex;
  public String categoryId;
  public String currency;
  /**
   * Starts at SplitMode.UNKNOWN's code; getSplit turns the stored int back into the enum on each
   * call.
   */
  public int splitMode = SplitMode.UNKNOWN.getCode();
  public List<XpMoneyRow> payers = emptyList();
  public List<XpMoneyRow> shares = emptyList();
  public String validationCode;
  public Long expenseId;
  public long baseVersion;
  public long editedMask;
  public String canvasId;
  public final SplitMode getSplit() { return SplitMode.Companion.from(splitMode); }
}
