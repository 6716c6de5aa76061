package app.update;

/**
 * This enum has no success constant, so a found version is never expressed through it.
 */
public enum CheckResult {
    NoNewVersion,
    Failed;

    private static final t3.a_2 $ENTRIES = Y2.o_2.n(values());
}
