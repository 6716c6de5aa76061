/*
 * Builds two shared V.a_2 values when the class loads: one from TAB_BAR_SELECTED and one from
 * TAB_BAR_UNSELECTED, each with false and its own fixed integer.
 */
package app.trip.ui2;

public abstract class TabBarStyles {
    public static final V.a_2 SELECTED_STYLE;
    public static final V.a_2 UNSELECTED_STYLE;

    static {
        ButtonLabelLambda buttonLabelLambda = ButtonLabelLambda.TAB_BAR_SELECTED;
        SELECTED_STYLE = new V.a_2(buttonLabelLambda, false, -2065121953);
        ButtonLabelLambda buttonLabelLambda2 = ButtonLabelLambda.TAB_BAR_UNSELECTED;
        UNSELECTED_STYLE = new V.a_2(buttonLabelLambda2, false, 746262935);
    }
}
