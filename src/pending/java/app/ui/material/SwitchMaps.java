/*
 * Builds two lookup tables at class load, one for TextFieldVariant and one for InputFocusState.
 * Each table is sized to the enum's current number of values and indexed by ordinal; a constant
 * not listed keeps 0.
 */
package app.ui.material;

// Maps enum ordinals to the case labels used by switch statements.
public abstract class SwitchMaps {
    public static final int[] SwitchTextFieldVariant;

    public static final int[] SwitchInputFocusState;

    static {
        int[] variants = new int[TextFieldVariant.values().length];
        // Each assignment has its own NoSuchFieldError guard, so a missing constant leaves its
        // slot at 0 while the other entries still get filled. Example: Outlined's slot holds 2, so
        // a switch over this table picks its second case.
        try {
            variants[TextFieldVariant.Filled.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            variants[TextFieldVariant.Outlined.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        SwitchTextFieldVariant = variants;
        int[] focusStates = new int[InputFocusState.values().length];
        try {
            focusStates[InputFocusState.Focused.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            focusStates[InputFocusState.UnfocusedEmpty.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            focusStates[InputFocusState.UnfocusedNotEmpty.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        SwitchInputFocusState = focusStates;
    }
}
