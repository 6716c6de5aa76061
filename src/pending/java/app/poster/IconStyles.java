/*
 * Builds three shared V.a_2 constants once, during class initialisation. Each pairs the matching
 * IconStyleContent constant with false and a fixed integer.
 */
package app.poster;

public abstract class IconStyles {
    public static final V.a_2 regular;
    public static final V.a_2 bold;
    public static final V.a_2 light;

    static {
        IconStyleContent filled = IconStyleContent.regular;
        regular = new V.a_2(filled, false, -1739885693);

        IconStyleContent outlined = IconStyleContent.bold;
        bold = new V.a_2(outlined, false, -949575326);

        IconStyleContent glass = IconStyleContent.light;
        light = new V.a_2(glass, false, 834223068);
    }
}
