/*
 * Integer codes for three ledger modes: 1 single, 2 count and 3 named.
 */
package com.ixtanor.core.shared;

public final class LedgerMode {
    public static final LedgerMode INSTANCE = new LedgerMode();
    public static final int SINGLE = 1;
    public static final int COUNT = 2;
    public static final int NAMED = 3;
    public static final int $stable = 0;

    private LedgerMode() {
    }
}
