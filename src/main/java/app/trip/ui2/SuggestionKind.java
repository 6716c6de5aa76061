/*
 * Three suggestion kinds. getEntries returns the entries list, which is built once from values()
 * when the class initializes.
 */
package app.trip.ui2;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum SuggestionKind {
    RECOMMENDATION,
    COMPLETION,
    FAILURE;

    private static final /* synthetic */ EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
