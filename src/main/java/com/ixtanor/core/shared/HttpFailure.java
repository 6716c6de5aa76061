/*
 * Integer codes for how an HTTP request ended, from 0 for no failure to 5 for other; offline,
 * timeout, TLS and cancelled take 1 to 4.
 */
package com.ixtanor.core.shared;

public final class HttpFailure {
    public static final HttpFailure INSTANCE = new HttpFailure();
    public static final int NONE = 0;
    public static final int OFFLINE = 1;
    public static final int TIMEOUT = 2;
    public static final int TLS = 3;
    public static final int CANCELLED = 4;
    public static final int OTHER = 5;
    public static final int $stable = 0;

    private HttpFailure() {
    }
}
