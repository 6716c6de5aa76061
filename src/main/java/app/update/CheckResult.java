/*
 * Two update-check outcomes: no newer version, or failure.
 */
package app.update;

public enum CheckResult {
    NoNewVersion,
    Failed;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
