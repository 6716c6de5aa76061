/*
 * Bit flags with one power of two per field, combined with bitwise OR into one long mask; for
 * example MERCHANT | NOTE is 1 + 16 = 17.
 */
package com.ixtanor.core.shared;

public final class EditedMask {
    public static final EditedMask INSTANCE = new EditedMask();
    public static final long MERCHANT = 1;
    public static final long AMOUNT = 2;
    public static final long CURRENCY = 4;
    public static final long CATEGORY = 8;
    public static final long NOTE = 16;
    public static final long DATE = 32;
    public static final long POI_DAY = 64;
    public static final long PAYERS = 128;
    /**
     * SHARES is bit 8, value 256; a long mask leaves room for flags up to bit 63.
     */
    public static final long SHARES = 256;
    public static final int $stable = 0;

    private EditedMask() {
    }
}
