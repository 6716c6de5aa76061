/*
 * Builds two lookup tables at class load, indexed by enum ordinal, giving the case number a switch
 * over LoadState or GroupingMode uses; a constant not listed keeps 0.
 */
package app.expense.ui;

// Switch tables that map enum ordinals to case numbers.
public abstract class StateSwitchMaps {
    public static final int[] $SwitchMap$app$expense$ui$LoadState;
    public static final int[] $SwitchMap$app$expense$ui$GroupingMode;

    static {
        // Sized by values().length so every ordinal has a slot even if constants are added.
        int[] iArr = new int[LoadState.values().length];
        try {
            // NoSuchFieldError is swallowed so an absent constant leaves its slot at 0 instead of
            // failing class initialization.
            iArr[LoadState.LOADING.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[LoadState.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[LoadState.READY.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        $SwitchMap$app$expense$ui$LoadState = iArr;
        int[] iArr2 = new int[GroupingMode.values().length];
        try {
            iArr2[GroupingMode.CATEGORY.ordinal()] = 1;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            iArr2[GroupingMode.DAY.ordinal()] = 2;
        } catch (NoSuchFieldError unused5) {
        }
        $SwitchMap$app$expense$ui$GroupingMode = iArr2;
    }
}
