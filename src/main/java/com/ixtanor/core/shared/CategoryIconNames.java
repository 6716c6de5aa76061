/*
 * Holds a fixed list of six category icon names, kept in the order written.
 */
package com.ixtanor.core.shared;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CategoryIconNames {
    public static final CategoryIconNames INSTANCE = new CategoryIconNames();
    /**
     * Created once at class load; getChoices returns this same list object on every call, so all
     * callers share it.
     */
    private static final List<String> choices = CollectionsKt.listOf(new String[]{"local_taxi", "hotel", "restaurant", "attractions", "shopping_bag", "hiking"});
    public static final int $stable = 8;

    private CategoryIconNames() {
    }

    public final List<String> getChoices() {
        return choices;
    }
}
