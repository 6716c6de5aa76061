/*
 * Integer codes 1 to 12 naming single expense fields, with separate codes for one payer versus
 * several payers and for equal versus custom shares.
 */
package com.ixtanor.core.shared;

public final class ExpenseField {
    public static final ExpenseField INSTANCE = new ExpenseField();
    /**
     * These are sequential ids, not bit flags: unlike the EditedMask values, they cannot be OR-ed
     * together to name several fields at once.
     */
    public static final int MERCHANT = 1;
    public static final int AMOUNT_TEXT = 2;
    public static final int CURRENCY = 3;
    public static final int CATEGORY = 4;
    public static final int NOTE = 5;
    public static final int EXPENSE_DATE = 6;
    public static final int POI = 7;
    public static final int OUT_OF_TRIP_DAY = 8;
    public static final int PAYERS = 9;
    public static final int PAYER_SINGLE = 10;
    public static final int SHARES_EQUAL = 11;
    public static final int SHARES_CUSTOM = 12;
    public static final int $stable = 0;

    private ExpenseField() {
    }
}
