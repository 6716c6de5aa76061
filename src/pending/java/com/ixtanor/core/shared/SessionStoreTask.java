package com.ixtanor.core.shared;

/** Runs one of two SecureSessionStore operations, chosen by {@code op}. */
public final class SessionStoreTask implements java.lang.Runnable {
    public final int op;
    public final com.ixtanor.core.shared.SecureSessionStore store;
    public final java.lang.String key;
    public final long expiryMs;
    
    /**
     * All fields are final and set once, so every run repeats the same call with the same
     * arguments.
     */
    public SessionStoreTask(com.ixtanor.core.shared.SecureSessionStore store, java.lang.String key, long expiryMs, int op) {
        super();
        this.op = op;
        this.store = store;
        this.key = key;
        this.expiryMs = expiryMs;
    }
    
    @java.lang.Override()
    public final void run() {
        // Only op 0 persists. Any other value, not just 1, falls through to refresh.
        switch (op) {
            case 0:
                com.ixtanor.core.shared.SecureSessionStore.persistEntry(store, key, expiryMs);
                return;
            default:
                com.ixtanor.core.shared.SecureSessionStore.refreshEntry(store, key, expiryMs);
                return;
        }
    }
}
