/*
 * Static table from a RecognitionState to a case number, filled once at class load.
 */
package app.jalvenor;

/** Lookup table that maps {@link RecognitionState} ordinals to switch case indices. */
public abstract class RecognitionStateMap {
    public static final int[] $SwitchMap$app$jalvenor$RecognitionState;

    static {
        // Indexed by ordinal, and the case numbers do not follow declaration order: IDLE (ordinal
        // 0) maps to 4, while RECORDING (ordinal 2) maps to 1.
        int[] map = new int[RecognitionState.values().length];
        // A missing constant throws NoSuchFieldError, which is caught, so only that constant's
        // entry stays 0.
        try {
            map[RecognitionState.RECORDING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[RecognitionState.REQUESTING_PERMISSION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[RecognitionState.RECOGNIZING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[RecognitionState.IDLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$jalvenor$RecognitionState = map;
    }
}
