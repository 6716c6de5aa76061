/*
 * Maps each ActionType ordinal to a case number in declaration order, from UPDATE as 1 to
 * CLEAR_SYNCED as 4. All four constants get an entry here, whereas ActionSwitchMap leaves CLEAR
 * and CLEAR_SYNCED at 0.
 */
package app.jalvenor;

/** Ordinal lookup table for switches over {@link ActionType}. */
public abstract class ActionTypeSwitchMap {
    public static final int[] $SwitchMap$app$jalvenor$ActionType;

    static {
        // The array is sized from values() at load time, so a constant without an assignment below
        // gets 0 rather than an index error.
        int[] map = new int[ActionType.values().length];
        // Each assignment has its own try, so a constant absent at run time skips only its own
        // entry.
        try {
            map[ActionType.UPDATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ActionType.NOTE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[ActionType.CLEAR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[ActionType.CLEAR_SYNCED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$jalvenor$ActionType = map;
    }
}
