/*
 * Wraps one LinkedHashMap, created empty with insertion order, exposed as entries.
 */
package app.ui.material;

import java.util.LinkedHashMap;

public final class LruCache {
    public final LinkedHashMap entries = new LinkedHashMap();
}
