package app.jalvenor;

/** Ordinal lookup table for switches over {@link ItemScope}. */
public abstract class SegmentSwitchMap {
    public static final int[] $SwitchMap$app$jalvenor$ItemScope;

    static {
        // Only SEGMENT maps to case 1. Every other ItemScope ordinal reads 0.
        int[] map = new int[ItemScope.values().length];
        try {
            map[ItemScope.SEGMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$jalvenor$ItemScope = map;
    }
}
