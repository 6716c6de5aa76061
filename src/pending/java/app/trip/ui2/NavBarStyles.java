/*
 * Builds one shared V.a_2 from ButtonLabelLambda.NAV_BAR_DEFAULT when this class first loads.
 */
package app.trip.ui2;

public abstract class NavBarStyles {
    public static final V.a_2 DEFAULT_STYLE;

    static {
        ButtonLabelLambda buttonLabelLambda = ButtonLabelLambda.NAV_BAR_DEFAULT;
        DEFAULT_STYLE = new V.a_2(buttonLabelLambda, false, -1427158198);
    }
}
