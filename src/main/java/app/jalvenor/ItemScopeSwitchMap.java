package app.jalvenor;

/** Ordinal lookup table for switches over {@link ItemScope}. */
public abstract class ItemScopeSwitchMap {
    public static final int[] $SwitchMap$app$jalvenor$ItemScope;

    static {
        // Case numbers are assigned here, independent of ItemScope's declaration order. For
        // example, JALVENOR_ALL is declared fourth but is case 1.
        int[] map = new int[ItemScope.values().length];
        try {
            map[ItemScope.JALVENOR_ALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ItemScope.JALVENOR_DAY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[ItemScope.SEGMENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[ItemScope.DAY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[ItemScope.POINT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$jalvenor$ItemScope = map;
    }
}
