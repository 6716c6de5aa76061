/*
 * A has flag beside an amount in whole cents and a currency.
 */
package com.ixtanor.core.shared;

public final class XpLedgerBudget {
  public static final int $stable = 8;
  public boolean has;
  public long amountCents;
  public String currency;
}
