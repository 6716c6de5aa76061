/*
 * Lookup table from ResponseKind ordinal to case number: RECOMMENDATION is 1, COMPLETION is 2,
 * FAILURE is 3, and any other kind is 0.
 */
package app.trip.ui2;

// Switch indices for response kinds.
public abstract class EnumSwitchMapA {
    public static final int[] $SwitchMap$app$trip$ui2$ResponseKind;

    static {
        int[] iArr = new int[ResponseKind.values().length];
        try {
            // Each entry catches NoSuchFieldError, so the table loads even if that constant is
            // absent at runtime.
            iArr[ResponseKind.RECOMMENDATION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[ResponseKind.COMPLETION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[ResponseKind.FAILURE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$trip$ui2$ResponseKind = iArr;
    }
}
