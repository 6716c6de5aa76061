package com.ixtanor.core.shared;

/** Runs one of two SecureSessionStore operations, chosen by {@code op}. */
public final class SessionStoreTask implements java.lang.Runnable {
    public final int op;
    public final com.ixtanor.core.shared.SecureSessionStore store;
    public final java.lang.String key;
    public final long requestId;
    
    /**
     * All fields are final and set once, so every run repeats the same call with the same
     * arguments.
     */
    public SessionStoreTask(com.ixtanor.core.shared.SecureSessionStore store, java.lang.String key, long requestId, int op) {
        super();
        this.op = op;
        this.store = store;
        this.key = key;
        this.requestId = requestId;
    }
    
    @java.lang.Override()
    public final void run() {
        // Only op 0 loads. Any other value, not just 1, falls through to clear.
        switch (op) {
            case 0:
                com.ixtanor.core.shared.SecureSessionStore.runLoad(store, key, requestId);
                return;
            default:
                com.ixtanor.core.shared.SecureSessionStore.runClear(store, key, requestId);
                return;
        }
    }
}
