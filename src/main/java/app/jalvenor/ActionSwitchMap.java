/*
 * Maps each ActionType ordinal to a case number, UPDATE to 1 and NOTE to 2. Every other constant
 * stays at 0, and any missing constant's entry is skipped.
 */
package app.jalvenor;

/** Ordinal lookup table for switches over {@link ActionType}. */
public abstract class ActionSwitchMap {
    public static final int[] $SwitchMap$app$jalvenor$ActionType;

    static {
        int[] map = new int[ActionType.values().length];
        try {
            map[ActionType.UPDATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ActionType.NOTE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$jalvenor$ActionType = map;
    }
}
