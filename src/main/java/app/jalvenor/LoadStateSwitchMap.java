/*
 * Static table that turns a MapLoadState into a small case number, built once when the class
 * loads.
 */
package app.jalvenor;

import app.map.MapLoadState;

/** Lookup table that maps {@link MapLoadState} ordinals to switch case indices. */
public abstract class LoadStateSwitchMap {
    public static final int[] $SwitchMap$app$map$MapLoadState;

    static {
        // Sized from values(), so any constant not listed below keeps the value 0.
        int[] map = new int[MapLoadState.values().length];
        // Each entry sits in its own try, so a missing constant (NoSuchFieldError) skips only that
        // entry; for example, READY still maps to 2 if LOADING is absent.
        try {
            map[MapLoadState.LOADING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[MapLoadState.READY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[MapLoadState.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$map$MapLoadState = map;
    }
}
