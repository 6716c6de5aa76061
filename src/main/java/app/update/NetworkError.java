/*
 * Network failure kinds: offline, timeout, TLS, cancelled, other.
 */
package app.update;

public enum NetworkError {
    OFFLINE,
    TIMEOUT,
    TLS,
    CANCELLED,
    OTHER;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
