/*
 * Two display modes, PREVIEW and FULL; ResultEmitter treats FULL specially.
 */
package app.jalvenor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PreviewMode {
    PREVIEW,
    FULL;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
