/*
 * Holds ptr, a long starting at 0, in an AtomicLong so threads can read and replace it atomically.
 */
package com.ixtanor.core.shared;

import java.util.concurrent.atomic.AtomicLong;

public final class CoreHandle {
    private final AtomicLong ptr = new AtomicLong(0);
    public static final int $stable = 8;

    public final AtomicLong getPtr() {
        return this.ptr;
    }
}
