/*
 * Maps each DayPhase ordinal to a switch case number: DAY to 1, DUSK to 2 and NIGHT to 3. Unlisted
 * constants keep 0, and each lookup is guarded on its own.
 */
package app.trip.ui2;

public abstract class DayPhaseMap {
    public static final int[] $SwitchMap$app$trip$ui2$DayPhase;

    static {
        int[] is = new int[DayPhase.values().length];
        try {
            is[DayPhase.DAY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[DayPhase.DUSK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[DayPhase.NIGHT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$trip$ui2$DayPhase = is;
    }
}
