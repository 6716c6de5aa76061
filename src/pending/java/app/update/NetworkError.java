package app.update;

public enum NetworkError {
    OFFLINE,
    TIMEOUT,
    TLS,
    CANCELLED,
    OTHER;

    /**
     * Constant order fixes ordinal(), so reordering changes every value derived from it.
     */
    private static final t3.a_2 $ENTRIES = Y2.o_2.n(values());
}
