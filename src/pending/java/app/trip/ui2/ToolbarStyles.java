/*
 * Builds four shared V.a_2 values when the class loads, one for each toolbar slot lambda: title,
 * subtitle, button and icon. Each is constructed with false and its own fixed integer, and they
 * are created in that order.
 */
package app.trip.ui2;

public abstract class ToolbarStyles {
    public static final V.a_2 BUTTON_STYLE;
    public static final V.a_2 ICON_STYLE;
    public static final V.a_2 SUBTITLE_STYLE;
    public static final V.a_2 TITLE_STYLE;

    static {
        ScreenSlotLambda screenSlotLambda = ScreenSlotLambda.TOOLBAR_TITLE;
        TITLE_STYLE = new V.a_2(screenSlotLambda, false, -1580965595);
        ScreenSlotLambda screenSlotLambda2 = ScreenSlotLambda.TOOLBAR_SUBTITLE;
        SUBTITLE_STYLE = new V.a_2(screenSlotLambda2, false, 1101590300);
        ScreenSlotLambda screenSlotLambda3 = ScreenSlotLambda.TOOLBAR_BUTTON;
        BUTTON_STYLE = new V.a_2(screenSlotLambda3, false, 66843065);
        ScreenSlotLambda screenSlotLambda4 = ScreenSlotLambda.TOOLBAR_ICON;
        ICON_STYLE = new V.a_2(screenSlotLambda4, false, -832616099);
    }
}
