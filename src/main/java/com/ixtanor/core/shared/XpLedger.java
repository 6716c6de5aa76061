/*
 * Mutable expense ledger of one canvas, holding expenses, people, categories, budgets and totals.
 * Its grouped views list expenses by Integer index instead of holding the expense objects again.
 */
package com.ixtanor.core.shared;

import static kotlin.collections.CollectionsKt.emptyList;

import java.util.List;

public final class XpLedger {
  public static final int $stable = 8;
  public String canvasId;
  public int contentKind = ContentKind.TRIP.getCode();
  public int memberRole = MemberRole.NONE.getCode();
  public boolean participantsSupported;
  public boolean fromCache;
  public long fetchedAtMs;
  public List<XpLedgerExpense> expenses = emptyList();
  public List<XpLedgerPerson> people = emptyList();
  public List<XpLedgerCategory> categories = emptyList();
  public XpLedgerRoster roster;
  public XpLedgerRosterDraft rosterDraft;
  /**
   * Both budgets start as fresh XpLedgerBudget objects, so they are non-null from the start, while
   * roster, rosterDraft and sync start null.
   */
  public XpLedgerBudget publicBudget = new XpLedgerBudget();
  public XpLedgerBudget personalBudget = new XpLedgerBudget();
  public List<XpLedgerTotal> totals = emptyList();
  public List<XpLedgerDayGroup> dayGroups = emptyList();
  public List<XpLedgerCategoryGroup> categoryGroups = emptyList();
  public List<Integer> unclassifiedIndexes = emptyList();
  public boolean onlyMine;
  public boolean canSetPublicBudget;
  public String myUserId;
  public List<XpLedgerSettlement> settlement = emptyList();
  public boolean settlementFresh;
  /**
   * A plain int; StaleResources defines the bit values 1, 2, 4 and 8 that fit such a mask.
   */
  public int staleResources;
  public XpLedgerSync sync;
  public List<XpExpenseDraft> expenseDrafts = emptyList();

  public final ContentKind getKind() {
    return ContentKind.Companion.from(contentKind);
  }

  public final MemberRole getRole() { return MemberRole.Companion.from(memberRole); }
}
